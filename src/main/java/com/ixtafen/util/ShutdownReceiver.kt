/*
 * Broadcast receiver that stores true under the preference key "shutdown" on ACTION_SHUTDOWN;
 * other actions and a null context are ignored.
 */
package com.ixtafen.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ixtafen.shared_preferences.SharedPreferencesUtil

open class ShutdownReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) return
        if (Intent.ACTION_SHUTDOWN == intent?.action) {
            //shutdown just set flag to true
            SharedPreferencesUtil.setSharePreferValue(context, "shutdown", true)
        }
    }
}
