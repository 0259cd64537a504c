package com.ixtafen.remote_config.util

import android.content.Context
import com.ixtafen.shared_preferences.SharedPreferencesUtil

/**
 * The device's install id for the analytics libraries. The first initialize of a process decides;
 * firstOpen is true when no id had been stored before.
 */
object AnalyticsVersionInfo {
    @JvmStatic
    var UUID: String = ""
        private set

    @JvmStatic
    var firstOpen = false
        private set

    @JvmStatic
    fun initialize(context: Context) {
        if (UUID.isNotEmpty()) return
        val spf = SharedPreferencesUtil.getSharePrefer(context)
        val stored = spf.optString("ew_analytics_uuid")
        firstOpen = stored == null
        UUID = stored ?: java.util.UUID.randomUUID().toString().also {
            spf.edit().putString("ew_analytics_uuid", it).apply()
        }
    }
}
