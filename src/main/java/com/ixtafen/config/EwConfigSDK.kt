/*
 * Provides a singleton entry point for reading remote configuration values from one of several
 * sources. Each RemoteSource entry wraps a DataManager: until a Builder is created it falls back
 * to a DataManagerDefault for its mapped source, and the Builder's constructor then gives every
 * entry a DataManagerImp sharing one loaded-listener notifier. The top-level getters forward to
 * whichever entry is currently the main source, read at call time. The main source starts at
 * ConfigLibCheck.defaultRemoteSource and changes only through a setter that first runs
 * ConfigLibCheck.checkRemoteSource.
 */
package com.ixtafen.config

import android.app.Application
import android.content.Context
import com.ixtafen.config.core.DataManager
import com.ixtafen.config.core.DataManagerDefault
import com.ixtafen.config.core.DataManagerImp
import com.ixtafen.config.interf.OnParamChangeListener
import com.ixtafen.config.interf.OnParamsLoadedListener
import com.ixtafen.config.log.ConfigLog
import com.ixtafen.config.util.ConfigLibCheck
import com.ixtafen.config.util.LibVersionInfo
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.interf.OnParamsListener
import com.ixtafen.remote_config.interf.OnlineParamsProvider
import com.ixtafen.notifier.ChangeNotifier
import com.ixtafen.remote_config.util.AnalyticsVersionInfo
import com.ixtafen.remote_config.value.RemoteValue
import kotlin.ReplaceWith
import kotlin.jvm.JvmStatic

object EwConfigSDK {
    enum class RemoteSource(value: EwAnalyticsSDK.RemoteSource) {
        FIREBASE(EwAnalyticsSDK.RemoteSource.FIREBASE),
        UMENG(EwAnalyticsSDK.RemoteSource.UMENG),
        YIFAN(EwAnalyticsSDK.RemoteSource.YIFAN),
        IXTAFEN(EwAnalyticsSDK.RemoteSource.CONFIG_JSON_notSupportYet),
        CUSTOM(EwAnalyticsSDK.RemoteSource.CUSTOM)
        ;

        /**
         * Stays null until Builder assigns proxy, so every read on this entry goes through
         * defaultImp until then.
         */
        private var imp: DataManager? = null
        /**
         * The when must stay exhaustive, so a new upstream source breaks compilation here.
         */
        private val source = when(value) {
            EwAnalyticsSDK.RemoteSource.FIREBASE -> DataManager.FIREBASE
            EwAnalyticsSDK.RemoteSource.UMENG -> DataManager.UMENG
            EwAnalyticsSDK.RemoteSource.YIFAN -> DataManager.YIFAN
            EwAnalyticsSDK.RemoteSource.CUSTOM -> DataManager.CUSTOM
            EwAnalyticsSDK.RemoteSource.CONFIG_JSON_notSupportYet -> DataManager.IXTAFEN
        }
        /**
         * Built once per entry from the mapped source, so reads made before initialization still
         * reach a manager.
         */
        private val defaultImp = DataManagerDefault(source)
        /**
         * Reads fall back to defaultImp while imp is null, and writes store into imp, so assigning
         * replaces the manager for this entry alone.
         */
        internal var proxy: DataManager
            get() = imp ?: defaultImp
            set(value) {
                imp = value
            }

        /**
         * Compares the active manager's source with this entry's mapped source. For example, UMENG
         * reports true only when proxy.source equals DataManager.UMENG.
         */
        fun isSupport() = proxy.source == source

        /**
         * Passes null as the default, so any fallback value is left to the DataManager.
         */
        fun get(key: String): RemoteValue = proxy.get(key, null)
        fun getLongValue(key: String, default: Long = 0) = proxy.getLongValue(key, default)
        fun getIntValue(key: String, default: Int = 0) = proxy.getIntValue(key, default)
        fun getBooleanValue(key: String, default: Boolean = false) = proxy.getBooleanValue(key, default)
        fun getDoubleValue(key: String, default: Double = 0.0) = proxy.getDoubleValue(key, default)
        fun getFloatValue(key: String, default: Float = 0f) = proxy.getFloatValue(key, default)
        fun getStringValue(key: String, default: String = "") = proxy.getStringValue(key, default)

        /**
         * Returns the string only when the value's source is REMOTE. A value from any other
         * ValueSource gives null rather than its local string.
         */
        fun getOnlineParam(key: String): String? {
            return get(key).takeIf {
                it.source == EwAnalyticsSDK.ValueSource.REMOTE
            }?.asString()
        }
    }

    //获取源
    @JvmStatic
    val FIREBASE: RemoteSource = RemoteSource.FIREBASE
    @JvmStatic
    val UMENG: RemoteSource = RemoteSource.UMENG
    @JvmStatic
    val YIFAN: RemoteSource = RemoteSource.YIFAN
    @JvmStatic
    val CUSTOM: RemoteSource = RemoteSource.CUSTOM
    @JvmStatic
    val IXTAFEN: RemoteSource = RemoteSource.IXTAFEN

    /**
     * Every top-level getter reads this field at call time, so changing it redirects all later
     * reads to another entry.
     */
    private var mainRemoteSource_: RemoteSource = ConfigLibCheck.defaultRemoteSource
    /**
     * Builder hands this same notifier to the DataManagerImp of every entry, so one registration
     * covers all sources.
     */
    private var paramLoadedListeners = ChangeNotifier<OnParamsLoadedListener>()
    @JvmStatic
    var onParamChangeListener: OnParamChangeListener? = null

    @JvmStatic
    @Deprecated("建议使用onParamChangeListener,addOnParamsLoadedListener", ReplaceWith("onParamChangeListener," +
            "OnParamsLoadedListener", "com.ixtafen.config.interf.OnParamsLoadedListener"))
    var onParamsListener: OnParamsListener? = null
    @JvmStatic
    var onlineParamsProvider: OnlineParamsProvider? = null

    /**
     * The work happens in the Builder constructor and setMainRemoteSource, because init() itself
     * does nothing.
     */
    @JvmStatic
    fun initialize(application: Application, remoteSource: RemoteSource) {
        Builder(application)
                .setMainRemoteSource(remoteSource)
                .init()
    }

    @JvmStatic
    fun setMainRemoteSource(remoteSource: RemoteSource) = setMainRemoteSource_(remoteSource)
    /**
     * The check runs before the assignment, so if it throws, the previous main source stays in
     * place.
     */
    private fun setMainRemoteSource_(value: RemoteSource) {
        ConfigLibCheck.checkRemoteSource(value)
        mainRemoteSource_ = value
    }

    @JvmStatic
    fun addOnParamsLoadedListener(listener: OnParamsLoadedListener) {
        paramLoadedListeners.addListener(listener)
    }

    @JvmStatic
    fun removeOnParamsLoadedListener(listener: OnParamsLoadedListener) {
        paramLoadedListeners.removeListener(listener)
    }

    @JvmStatic
    fun setLogEnable(enable: Boolean) {
        ConfigLog.logEnable = enable
    }

    @JvmStatic
    fun get(key: String) = mainRemoteSource_.get(key)
    @JvmStatic
    fun getLongValue(key: String, default: Long = 0) = mainRemoteSource_.getLongValue(key, default)
    @JvmStatic
    fun getIntValue(key: String, default: Int = 0) = mainRemoteSource_.getIntValue(key, default)
    @JvmStatic
    fun getBooleanValue(key: String, default: Boolean = false) =
            mainRemoteSource_.getBooleanValue(key, default)

    @JvmStatic
    fun getDoubleValue(key: String, default: Double = 0.0) =
            mainRemoteSource_.getDoubleValue(key, default)

    @JvmStatic
    fun getFloatValue(key: String, default: Float = 0f) = mainRemoteSource_.getFloatValue(key, default)

    @JvmStatic
    fun getStringValue(key: String, default: String = "") =
            mainRemoteSource_.getStringValue(key, default)

    /**
     * Gives null whenever the main source's value did not come from REMOTE.
     */
    @JvmStatic
    fun getOnlineParam(key: String): String? {
        return mainRemoteSource_.getOnlineParam(key)
    }

    @JvmStatic
    fun UUID() = AnalyticsVersionInfo.UUID



    class Builder(application: Application) {
        /**
         * Runs on every construction, so creating another Builder replaces each entry's manager
         * with a new DataManagerImp. Version info is initialized before the managers are installed
         * and applied afterwards.
         */
        init {
            val context: Context = application
            AnalyticsVersionInfo.initialize(context)
            LibVersionInfo.initializeLib(context)
            RemoteSource.values().forEach {
                // Each entry receives its own manager, built with that entry and the shared
                // listener notifier.
                it.proxy = DataManagerImp(application, it, paramLoadedListeners)
            }

            LibVersionInfo.applyLibVersionInfo(context)
        }

        fun setLogEnable(enable: Boolean): Builder {
            ConfigLog.logEnable = enable
            return this
        }

        fun setMainRemoteSource(remoteSource: RemoteSource): Builder {
            setMainRemoteSource_(remoteSource)
            return this
        }

        /**
         * Only closes the call chain. All setup has already been done by the constructor and the
         * setters.
         */
        fun init() {}
    }
}
