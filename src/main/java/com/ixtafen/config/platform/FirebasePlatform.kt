package com.ixtafen.config.platform

import android.app.Application
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.ixtafen.config.interf.OnParamsLoadedListener
import com.ixtafen.config.log.ConfigLog
import com.ixtafen.notifier.ChangeNotifier
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.value.InnerRemoteValue
import com.ixtafen.remote_config.value.RemoteValueImp

internal class FirebasePlatform : PlatformWithConfig() {

    override fun getSpTag() = "firebase_config_data"

    override fun initialize(application: Application, listener: ChangeNotifier<OnParamsLoadedListener>) {
        super.initialize(application, listener)
        ConfigLog.info("initialize Firebase Remote Config")
        // Listeners are told once the fetch has finished, whether or not it brought new values.
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener {
            paramsLoaded(listener)
        }
    }

    override fun get(key: String): InnerRemoteValue? {
        // Only a value fetched from the server counts; Firebase's static and default values do not.
        val value = FirebaseRemoteConfig.getInstance().getValue(key)
        if (value.source != FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) return null
        return RemoteValueImp(EwAnalyticsSDK.ValueSource.REMOTE, value.asString())
    }
}
