package com.ixtafen.lib.log

import android.util.Log

/**
 * One log channel for every library's messages, under the tag "IxtafenLog" with the library's own tag
 * in front of each line, whatever that library's log switch says.
 */
object IxtafenLog {
    private const val TAG = "IxtafenLog"

    @JvmStatic
    fun logLibInfo(tag: String, msg: String) {
        Log.i(TAG, "[$tag] $msg")
    }

    @JvmStatic
    fun logLibWarn(tag: String, msg: String) {
        Log.w(TAG, "[$tag] $msg")
    }

    @JvmStatic
    fun logLibError(tag: String, msg: String) {
        Log.e(TAG, "[$tag] $msg")
    }
}
