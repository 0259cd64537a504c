/*
 * Platform that reads values from SDKAgent's online params, each tagged REMOTE. initialize
 * schedules the params-loaded sequence with a delay of 200, without waiting for any load signal.
 */
package com.ixtafen.config.platform

import android.app.Application
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.interf.OnParamsLoadedListener
import com.ixtafen.config.log.ConfigLog
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.notifier.ChangeNotifier
import com.ixtafen.remote_config.util.AnalyticsMemoryHandler
import com.ixtafen.remote_config.value.InnerRemoteValue
import com.ixtafen.remote_config.value.RemoteValueImp
import com.yifants.sdk.SDKAgent

internal class YifanPlatform : PlatformWithConfig() {

    override fun getSpTag() = "yifan_config_data"

    override fun initialize(application: Application, listener: ChangeNotifier<OnParamsLoadedListener>) {
        super.initialize(application, listener)

        // Param rules load inside this delayed task, so canChangeValue returns null for every key
        // until it runs.
        AnalyticsMemoryHandler.postDelayed({
            initParamsConfig()
            ConfigLog.info("onParamsLoaded")
            EwAnalyticsSDK.getOnlineParamABController()?.onParamsLoaded()
            EwConfigSDK.onParamsListener?.onParamsLoaded()
            listener.notifyListeners(OnParamsLoadedListener::onParamsLoaded)
        }, 200)
    }

    /**
     * A null from getOnlineParam yields null, so callers see no value instead of an empty one.
     */
    override fun get(key: String): InnerRemoteValue? {
        return SDKAgent.getOnlineParam(key)?.let {
            RemoteValueImp(EwAnalyticsSDK.ValueSource.REMOTE, it)
        }
    }

}
