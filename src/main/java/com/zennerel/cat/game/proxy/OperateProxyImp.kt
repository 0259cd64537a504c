/*
 * Routes analytics events from the game to a single backend chosen by the platforms code, and
 * opens the feedback email or the store page on request.
 */
package com.zennerel.cat.game.proxy

import android.app.Activity
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.ew.unity.android.proxy.OperateProxy
import com.ixtafen.event.EwEventSDK
import com.ixtafen.util.IntentUtil
import com.ixtafen.util.LogUtil
import com.ixtafen.util.VersionInfo
import com.zennerel.cat.game.R

class OperateProxyImp : OperateProxy {
    // platforms: 1 Adjust, 2 Firebase, 4 Umeng, 8 Yifan
    override fun onEvent(activity: Activity, platforms: Int, event: String) {
        LogUtil.info("OperateProxyImpTag", "onEvent", event)
        // platforms is matched as one value, not as bits, so a combined code such as 3 reaches no
        // backend and is only logged.
        when (platforms) {
            1 -> Adjust.trackEvent(AdjustEvent(event))
            2 -> EwEventSDK.FIREBASE.logEvent(activity, event)
            4 -> EwEventSDK.UMENG.logEvent(activity, event)
            8 -> EwEventSDK.YIFAN.logEvent(activity, event)
        }
    }

    override fun onEvent(activity: Activity, platforms: Int, event: String, params: Map<String, String>?) {
        LogUtil.info("OperateProxyImpTag", "onEvent", event)
        // Null or empty params fall back to the plain overload, which also logs the event a second
        // time.
        if (params.isNullOrEmpty()) {
            onEvent(activity, platforms, event)
            return
        }
        when (platforms) {
            // Adjust takes only the event token here, so params are dropped for platform 1.
            1 -> Adjust.trackEvent(AdjustEvent(event))
            2 -> EwEventSDK.FIREBASE.logEvent(activity, event, params)
            4 -> EwEventSDK.UMENG.logEvent(activity, event, params)
            8 -> EwEventSDK.YIFAN.logEvent(activity, event, params)
        }
    }

    override fun feedback(activity: Activity, message: String?) {
        IntentUtil.feedback(activity, R.string.feedback_email, R.string.app_name, VersionInfo.VERSION_NAME)
    }

    override fun rate(activity: Activity, message: String?) {
        // Opens the store listing by application id; message is not used.
        IntentUtil.gotoMarket(activity, VersionInfo.APPLICATION_ID)
    }

}
