/*
 * Posts JSON to three endpoints under baseUrl: token, renew-token and alarm. The two token calls
 * return the parsed reply or null. The alarm call sends a Bearer header and ignores the reply. Two
 * private postHttpString overloads do the work. One reads and returns the body. The other adds the
 * Authorization header and throws the response away.
 */
package com.ixtafen.alert.util

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

object HttpUtil {
    /** Base address of the alert service; a run or test points it at the local stand-in. */
    @JvmStatic
    var baseUrl = "https://dms.alert-service.example"

    /**
     * Returns null if the request fails or if the body is not valid JSON.
     */
    fun gainAccessToken(json: JSONObject): JSONObject? {
        val result = postHttpString("$baseUrl/token", json.toString()) ?: return null
        return try {
            JSONObject(result)
        } catch (e: Exception) { null }
    }

    /**
     * The renewal body holds only the old token, not the app credentials.
     */
    fun updateAccessToken(accessToken: String): JSONObject? {
        val json = JSONObject()
        json.put("access_token", accessToken)
        val result = postHttpString("$baseUrl/renew-token", json.toString()) ?: return null
        return try {
            JSONObject(result)
        } catch (e: Exception) { null }
    }

    /**
     * Failures only reach printStackTrace; callers cannot tell whether the alarm arrived.
     */
    fun alert(json: JSONObject, accessToken: String) {
        postHttpString("$baseUrl/alarm", json.toString(), accessToken)
    }

    /**
     * Returns the body only for HTTP 200. Any other status, or any exception, gives null.
     */
    private fun postHttpString(uri: String, strJson: String): String? {
        var info : ByteArray?
        var isReader : InputStreamReader? = null
        var bufReader : BufferedReader? = null
        var inputStream: InputStream? = null
        var httpURLConnection : HttpURLConnection? = null
        try {
            httpURLConnection = URL(uri).openConnection() as HttpURLConnection
            httpURLConnection.connectTimeout = 5 * 1000
            httpURLConnection.doInput = true
            httpURLConnection.doOutput = true
            httpURLConnection.requestMethod = "POST"
            httpURLConnection.setRequestProperty("Content-Type", "application/json")
            // Kotlin's toByteArray encodes as UTF-8, so Content-Length counts bytes, not
            // characters; for example, "é" counts as 2.
            info = strJson.toByteArray()
            httpURLConnection.setRequestProperty("Content-Length", info.size.toString())
            httpURLConnection.outputStream.write(info)
            // Reading responseCode completes the request and waits for the server's status.
            val code = httpURLConnection.responseCode
            if (code != 200) {
                httpURLConnection.disconnect()
                return null
            }
            inputStream = httpURLConnection.inputStream
            isReader = InputStreamReader(inputStream, "UTF-8")
            bufReader = BufferedReader(isReader)
            val builder = StringBuilder()
            var len: Int
            // Reads the reply in 1024-character chunks until read returns -1.
            val buffer = CharArray(1024)
            len = bufReader.read(buffer)
            while (len != -1) {
                builder.append(buffer, 0, len)
                len = bufReader.read(buffer)
            }
            return builder.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }finally {
            // An IOException from closing is ignored, and the connection is disconnected on every
            // path.
            try {
                inputStream?.close()
                isReader?.close()
                bufReader?.close()
            }catch (e : java.io.IOException){}
            httpURLConnection?.disconnect()
        }
        return null
    }

    /**
     * Same request setup as the overload above, plus a Bearer Authorization header; it returns
     * nothing.
     */
    private fun postHttpString(uri: String, strJson: String, accessToken: String) {
        var info : ByteArray?
        var httpURLConnection : HttpURLConnection? = null
        try {
            httpURLConnection = URL(uri).openConnection() as HttpURLConnection
            httpURLConnection.connectTimeout = 5 * 1000
            httpURLConnection.doInput = true
            httpURLConnection.doOutput = true
            httpURLConnection.requestMethod = "POST"
            httpURLConnection.setRequestProperty("Content-Type", "application/json")
            info = strJson.toByteArray()
            httpURLConnection.setRequestProperty("Content-Length", info.size.toString())
            httpURLConnection.setRequestProperty("Authorization", "Bearer $accessToken")
            httpURLConnection.outputStream.write(info)
            // The code is read only so that the request is actually sent and answered; the status
            // is discarded.
            httpURLConnection.responseCode
        } catch (e: Exception) {
            e.printStackTrace()
        }finally {
            httpURLConnection?.disconnect()
        }
    }
}
