/*
 * Fetches HTTP resources with plain GET requests over HttpURLConnection, each with a 10 second
 * connect timeout. Any response code other than 200 counts as failure. getFile streams the body to
 * a ".temp" file, then swaps it into place and reports through the optional callback.
 * getHttpString reads the whole body as UTF-8, and getJson parses that text as a JSON object.
 */
package com.ixtafen.util

import android.content.Context

import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

import kotlin.jvm.JvmStatic

import org.json.JSONObject

object HttpUtil {

    @JvmStatic
    fun getFile(urlStr: String?, file: File, context: Context? = null, call: ((String) -> Unit)? = null): Boolean {
        if (urlStr == null) return false
        // Without a context the temporary file sits beside the target; with one it goes under
        // cacheDir/temp.
        val downloadFile = if (context == null) {
            File(file.absolutePath + ".temp")
        } else {
            File(context.cacheDir, "temp").apply {
                if (!exists()) mkdirs()
            }.let {
                File(it, file.name + ".temp")
            }
        }
        var conn: HttpURLConnection? = null
        var input: InputStream? = null
        var out: FileOutputStream? = null
        try {
            conn = URL(urlStr).openConnection() as HttpURLConnection
            conn.connectTimeout = 10000
            conn.doInput = true
            conn.doOutput = false
            conn.requestMethod = "GET"
            val responseCode = conn.responseCode
            if (responseCode != 200) {
                conn.disconnect()
                return false
            }
            input = conn.inputStream
            out = FileOutputStream(downloadFile)
            val buff = ByteArray(1024)
            var n = input.read(buff)
            while (n != -1) {
                out.write(buff, 0, n)
                out.flush()
                n = input.read(buff)
            }
            // The old target is deleted only after the download finished, so a failed transfer
            // leaves it in place.
            if (file.exists()) file.delete()
            // A rename can't cross storage volumes, so the body is then copied over instead.
            if (!downloadFile.renameTo(file)) {
                downloadFile.copyTo(file, true)
                downloadFile.delete()
            }
            call?.invoke(urlStr)
            conn.disconnect()
            try {
                input?.close()
                out?.close()
            } catch (e1: IOException) {
                //nothing
            }
            return true
        } catch (e: Exception) {
            // Falls through to the shared cleanup below; the partial temporary file is not removed
            // here.
            call?.invoke(urlStr + "\t" + e.message)
            e.printStackTrace()
        }
        conn?.disconnect()
        try {
            input?.close()
            out?.close()
        } catch (e1: IOException) {
            //nothing
        }
        return false
    }

    @JvmStatic
    fun getJson(urlStr: String): JSONObject? {
        // Null when the request fails; a body that is not a JSON object also yields null.
        val json = getHttpString(urlStr) ?: return null
        return try {
            JSONObject(json)
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun getHttpString(urlStr: String): String? {
        // Stays null on a non-200 response or any exception, even if part of the body was already
        // read.
        var result: String? = null
        var conn: HttpURLConnection? = null
        var input: InputStream? = null
        var reader: InputStreamReader? = null
        var buffer: BufferedReader? = null
        try {
            conn = URL(urlStr).openConnection() as HttpURLConnection
            conn.connectTimeout = 10000
            conn.doInput = true
            conn.doOutput = false
            conn.requestMethod = "GET"
            val responseCode = conn.responseCode
            if (responseCode != 200) {
                conn.disconnect()
                return null
            }
            input = conn.inputStream
            // The body is always decoded as UTF-8, whatever charset the response declares.
            reader = InputStreamReader(input, "UTF-8")
            buffer = BufferedReader(reader)
            val builder = StringBuilder()
            val buff = CharArray(1024)
            var n = buffer.read(buff)
            while (n != -1) {
                builder.append(buff, 0, n)
                n = buffer.read(buff)
            }
            result = builder.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            input?.close()
            reader?.close()
            buffer?.close()
        } catch (e1: IOException) {
            //nothing
        }
        conn?.disconnect()
        return result
    }

}
