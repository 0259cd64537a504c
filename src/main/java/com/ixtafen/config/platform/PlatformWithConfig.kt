/*
 * Adds per-key Param rules to Platform, read from the JSON string under the params_config key.
 * Subclasses call initParamsConfig once values are available. The rules then answer canChangeValue
 * and drive afterGetValue, which pushes a bound property's value as a user property after a remote
 * read.
 */
package com.ixtafen.config.platform

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.bean.Param
import com.ixtafen.config.interf.OnParamsLoadedListener
import com.ixtafen.config.log.ConfigLog
import com.ixtafen.notifier.ChangeNotifier
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.value.InnerRemoteValue
import com.ixtafen.remote_config.value.RemoteValue
import org.json.JSONObject
import java.util.HashMap

internal abstract class PlatformWithConfig : Platform() {

    private val paramConfigs = HashMap<String, Param>()

    protected fun initParamsConfig() {
        // Entries are added or overwritten but never removed, so a rerun keeps keys dropped from
        // the new config; a missing, empty or unparsable string leaves the map as is, and
        // non-object entries are skipped.
        val paramConfig = get("params_config")?.asString() ?: return
        if (paramConfig.isNotEmpty()) {
            val jsonObject = try {
                JSONObject(paramConfig)
            } catch (e: Exception) {
                return
            }
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                jsonObject.optJSONObject(key)?.let {
                    paramConfigs[key] = Param.getInstance(it)
                }
            }
        }
    }

    /**
     * Loads the param configs, then tells the AB controller and every listener that the params are loaded.
     */
    protected fun paramsLoaded(listener: ChangeNotifier<OnParamsLoadedListener>) {
        initParamsConfig()
        ConfigLog.info("onParamsLoaded")
        EwAnalyticsSDK.getOnlineParamABController()?.onParamsLoaded()
        EwConfigSDK.onParamsListener?.onParamsLoaded()
        listener.notifyListeners(OnParamsLoadedListener::onParamsLoaded)
    }

    override fun canChangeValue(key: String): Boolean? {
        return paramConfigs[key]?.changeValue
    }

    /**
     * Acts only for REMOTE values whose bindProperty is another key: with key a bound to b, a
     * non-empty get(b) is set as user property b.
     */
    override fun afterGetValue(key: String, value: RemoteValue) {
        if (value.source != EwAnalyticsSDK.ValueSource.REMOTE) return
        val property = paramConfigs[key]?.bindProperty ?: return
        if (property == key) return
        get(property)?.asString()?.let {
            if (it.isNotEmpty()) {
                setUserProperty(property, it)
            }
        }
    }

}
