/*
 * Platform backed by UMRemoteConfig with automatic updates, plus an ExtraConfigManager whose
 * values take precedence in get. initialize sets up the SDK, then uses the initializedUmeng flag
 * to decide whether a config is already usable. If it is, the config is activated and listeners
 * are notified at once. Otherwise the first fetch is activated in onFetchComplete, and
 * onActiveComplete sets the flag and notifies. Param rules are reloaded on every activation.
 */
package com.ixtafen.config.platform

import android.app.Application
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.core.ExtraConfigManager
import com.ixtafen.config.interf.OnParamsLoadedListener
import com.ixtafen.config.log.ConfigLog
import com.ixtafen.config.util.LibVersionInfo
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.notifier.ChangeNotifier
import com.ixtafen.shared_preferences.SharedPreferencesUtil
import com.ixtafen.remote_config.util.AnalyticsMemoryHandler
import com.ixtafen.remote_config.value.InnerRemoteValue
import com.ixtafen.remote_config.value.RemoteValueImp
import com.umeng.cconfig.RemoteConfigSettings
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.cconfig.listener.OnConfigStatusChangedListener

internal class UmengPlatform : PlatformWithConfig() {

    private var extraConfig: ExtraConfigManager? = null

    override fun getSpTag() = "umeng_config_data"

    override fun initialize(application: Application, listener: ChangeNotifier<OnParamsLoadedListener>) {
        super.initialize(application, listener)
        ConfigLog.info("initialize Umeng Remote Config")
        val instance = UMRemoteConfig.getInstance()
        instance.init(application)
        instance.setConfigSettings(RemoteConfigSettings.Builder().setAutoUpdateModeEnabled(true).build())
        val sharePrefer = SharedPreferencesUtil.getSharePrefer(application)
        // The flag defaults to true when libFirstVersion is below 22, so those installs count as
        // already initialized; for others the first run reads false.
        val initialized = sharePrefer.getBoolean("initializedUmeng", LibVersionInfo.libFirstVersion < 22)
        if (initialized) {
            instance.activeFetchConfig()
            // initParamsConfig runs inside the posted task, ahead of the notifications, so
            // listeners see canChangeValue and afterGetValue using the current rules.
            AnalyticsMemoryHandler.postDelay(Runnable {
                initParamsConfig()
                ConfigLog.info("onParamsLoaded")
                EwAnalyticsSDK.getOnlineParamABController()?.onParamsLoaded()
                listener.notifyListeners(OnParamsLoadedListener::onParamsLoaded)
                EwConfigSDK.onParamsListener?.onParamsLoaded()
            })
        }
        // Every completed fetch is activated right away, which leads to onActiveComplete.
        instance.setOnNewConfigfecthed(object : OnConfigStatusChangedListener {
            override fun onFetchComplete() {
                instance.activeFetchConfig()
                ConfigLog.info("Umeng Remote Config Fetch Complete!")
            }
            override fun onActiveComplete() {
                initParamsConfig()
                // Only the first activation notifies listeners when no config was active before
                if (!sharePrefer.getBoolean("initializedUmeng", LibVersionInfo.libFirstVersion < 22)) {
                    // The flag is saved before posting, so later activations and later launches
                    // skip this block, and initialize does the notifying instead.
                    val editor = sharePrefer.edit()
                    editor.putBoolean("initializedUmeng", true)
                    editor.apply()
                    AnalyticsMemoryHandler.postDelay(Runnable {
                        ConfigLog.info("onParamsLoaded")
                        EwAnalyticsSDK.getOnlineParamABController()?.onParamsLoaded()
                        listener.notifyListeners(OnParamsLoadedListener::onParamsLoaded)
                        EwConfigSDK.onParamsListener?.onParamsLoaded()
                    })
                }
                ConfigLog.info("initialize Umeng Remote Config Success!")
            }
        })
        // The supplier re-reads the ew_extra_config string from UMRemoteConfig each time it is
        // called, using an empty string when getInstance gives null.
        extraConfig = ExtraConfigManager(application) {
            UMRemoteConfig.getInstance()?.getConfigValue("ew_extra_config") ?: ""
        }
    }

    /**
     * Lookup order: the extra config first, then the Umeng value wrapped as REMOTE, then null when
     * neither has one.
     */
    override fun get(key: String): InnerRemoteValue? {
        val extraConfigValue = extraConfig?.get(key)
        if (extraConfigValue != null) {
            return extraConfigValue
        }
        val configValue = UMRemoteConfig.getInstance()?.getConfigValue(key)
        if (configValue != null) {
            return RemoteValueImp(EwAnalyticsSDK.ValueSource.REMOTE, configValue)
        }
        return null
    }
}
