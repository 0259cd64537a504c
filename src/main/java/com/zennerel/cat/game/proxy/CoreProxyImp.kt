/*
 * Handles core requests from the Unity side: opening the terms or privacy screens, and showing the
 * privacy policy dialog on start until the user accepts it. Screens are launched through a
 * companion helper that logs the call and drops a null intent. Accepting records
 * FLAG_POLICY_SHOWED in the shared SpState, while exiting finishes the activity and ends the
 * process. The remaining overrides just defer to the interface defaults.
 */
package com.zennerel.cat.game.proxy

import android.app.Activity
import android.content.Intent
import com.ew.unity.android.ShareRectI
import com.ew.unity.android.proxy.CoreProxy
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.interf.OnPrivatePolicyClickListener
import com.ixtafen.sp_state_notifier.SpState
import com.zennerel.cat.game.MainActivity
import com.zennerel.cat.game.policy.PolicyActivity
import com.zennerel.cat.game.policy.TermsActivity
import com.safedk.android.utils.Logger
import kotlin.system.exitProcess

class CoreProxyImp(private val state: SpState) : CoreProxy {
    override fun agreement(activity: Activity, type: Int, message: String?) {
        // Type 1 opens the terms screen and 2 opens the privacy policy screen; any other value
        // opens nothing.
        when (type) {
            1 -> safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, Intent(activity, TermsActivity::class.java))
            2 -> safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, Intent(activity, PolicyActivity::class.java))
            else -> return
        }
    }

    override fun getNotchScreenOffset(activity: Activity?, p1: Int, p2: Int): ShareRectI? {
        return super.getNotchScreenOffset(activity, p1, p2)
    }

    override fun unityStarted(activity: Activity) {
        // The dialog shows only while FLAG_POLICY_SHOWED is absent; accepting adds it, so after
        // acceptance it never shows again.
        if (!state.noState(MainActivity.FLAG_POLICY_SHOWED)) return
        EwPolicySDK.createPrivatePolicyDialog(activity)
            .setPublishArea(EwPolicySDK.GP_OVERSEAS)
            .setOnPrivatePolicyClickListener(object : OnPrivatePolicyClickListener {
                override fun onAccept() {
                    state.addState(MainActivity.FLAG_POLICY_SHOWED)
                }

                override fun onExit() {
                    activity.finish()
                    // Runs after finish, so declining the policy ends the whole process and not
                    // just this activity.
                    exitProcess(0)
                }
            })
            .show()
    }

    override fun returnHome(activity: Activity?, p1: Int, p2: Long) {
        super.returnHome(activity, p1, p2)
    }

    companion object {
        @JvmStatic
        fun safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity: Activity, intent: Intent?) {
            // Logging comes before the null check, so a null intent is still logged but starts
            // nothing.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            activity.startActivity(intent)
        }
    }
}
