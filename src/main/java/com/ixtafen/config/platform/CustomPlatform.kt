/*
 * Fetches nothing: each get asks the app's provider afresh, so values change as soon as the
 * provider's values change.
 */
package com.ixtafen.config.platform

import android.app.Application
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.interf.OnParamsLoadedListener
import com.ixtafen.notifier.ChangeNotifier
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.util.AnalyticsMemoryHandler
import com.ixtafen.remote_config.value.InnerRemoteValue
import com.ixtafen.remote_config.value.RemoteValueImp

/**
 * Values come from the app's EwConfigSDK.onlineParamsProvider, asked on every read.
 */
internal class CustomPlatform : PlatformWithConfig() {

    override fun getSpTag() = "custom_config_data"

    override fun initialize(application: Application, listener: ChangeNotifier<OnParamsLoadedListener>) {
        super.initialize(application, listener)
        // With nothing to fetch, loading is reported through a task posted to the handler instead
        // of after a fetch completes.
        AnalyticsMemoryHandler.postDelay(Runnable {
            paramsLoaded(listener)
        })
    }

    override fun get(key: String): InnerRemoteValue? {
        // Returns null when no provider is set or when the provider has no value for the key.
        // Every value found is tagged REMOTE, though it comes from the app.
        return EwConfigSDK.onlineParamsProvider?.getOnlineParam(key)?.let {
            RemoteValueImp(EwAnalyticsSDK.ValueSource.REMOTE, it)
        }
    }
}
