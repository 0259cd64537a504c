package com.ixtafen.policy.util

import android.content.Context

object PolicyFileUtil {
    /**
     * The raw resource as UTF-8 text, or null when it cannot be read.
     */
    fun readRawFile(context: Context, id: Int): String? {
        return try {
            context.resources.openRawResource(id).use { String(it.readBytes(), Charsets.UTF_8) }
        } catch (e: Exception) {
            null
        }
    }
}
