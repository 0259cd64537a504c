/*
 * Queues work on the main looper: postDelay runs it as soon as the looper reaches it, postDelayed
 * after delayMillis milliseconds.
 */
package com.ixtafen.remote_config.util

import android.os.Handler
import android.os.Looper

/**
 * Runs calls on the main thread.
 */
object AnalyticsMemoryHandler {
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun postDelay(runnable: Runnable) {
        handler.post(runnable)
    }

    @JvmStatic
    fun postDelayed(block: () -> Unit, delayMillis: Long) {
        handler.postDelayed(block, delayMillis)
    }
}
