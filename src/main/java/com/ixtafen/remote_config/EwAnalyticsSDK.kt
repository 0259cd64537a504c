package com.ixtafen.remote_config

import android.app.Activity
import com.ixtafen.event.EwEventSDK
import com.ixtafen.remote_config.interf.OnParamsListener

object EwAnalyticsSDK {

    /**
     * Where a value came from: the caller's default, a value kept on the device, or the server.
     */
    enum class ValueSource {
        STATIC, LOCAL, REMOTE
    }

    enum class RemoteSource {
        FIREBASE, UMENG, YIFAN, CUSTOM, CONFIG_JSON_notSupportYet
    }

    /**
     * Handed in by a library caller (an AB test controller); null until then.
     */
    private var onlineParamABController: OnParamsListener? = null

    @JvmStatic
    fun getOnlineParamABController(): OnParamsListener? = onlineParamABController

    @JvmStatic
    fun setOnlineParamABController(controller: OnParamsListener?) {
        onlineParamABController = controller
    }

    @JvmStatic
    fun onCreate(activity: Activity) {
        EwEventSDK.onCreate(activity)
    }

    @JvmStatic
    fun onResume(activity: Activity) {
        EwEventSDK.onResume(activity)
    }

    @JvmStatic
    fun onPause(activity: Activity) {
        EwEventSDK.onPause(activity)
    }

    @JvmStatic
    fun onDestroy(activity: Activity) {
        EwEventSDK.onDestroy(activity)
    }
}
