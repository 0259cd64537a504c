/*
 * Reads and writes whole files as text, catching every failure. A failed read returns null; a
 * failed write only prints its stack trace.
 */
package com.ixtafen.config.util

import java.io.File

internal object AnalyticsFileUtil {
    /**
     * Null when the file cannot be read.
     */
    fun readText(file: File): String? = try {
        file.readText()
    } catch (e: Exception) {
        null
    }

    fun writeText(text: String, file: File) {
        try {
            file.writeText(text)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
