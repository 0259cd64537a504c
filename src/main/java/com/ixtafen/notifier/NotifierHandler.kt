/*
 * Runs callbacks later on the main thread by posting each one to a main-looper Handler.
 */
package com.ixtafen.notifier

import android.os.Handler
import android.os.Looper

internal object NotifierHandler {
    private val handler = Handler(Looper.getMainLooper())

    fun postDelay(call: () -> Unit) {
        handler.post {
            call()
        }
    }
}
