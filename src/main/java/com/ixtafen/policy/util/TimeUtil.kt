package com.ixtafen.policy.util

import android.content.Context

import com.ixtafen.shared_preferences.SharedPreferencesUtil

/**
 * Server time: the device clock corrected by the offset that the reachability probe last read
 * from its server's Date header.
 */
object TimeUtil {

    private const val KEY_OFFSET = "ew_policy_server_time_offset"

    @Volatile
    private var offset: Long? = null

    /**
     * Loads the offset stored by an earlier session, so the time is corrected before the probe
     * answers; without one the device's time is used.
     */
    fun inspectTime(context: Context) {
        offset = SharedPreferencesUtil.getSharePrefer(context).optLong(KEY_OFFSET)
    }

    /**
     * Called with the server's time in ms; stores the offset for later sessions.
     */
    internal fun onServerTime(context: Context, serverTime: Long) {
        val newOffset = serverTime - System.currentTimeMillis()
        offset = newOffset
        SharedPreferencesUtil.setSharePreferValue(context, KEY_OFFSET, newOffset)
    }

    fun curTime(): Long = System.currentTimeMillis() + (offset ?: 0L)
}
