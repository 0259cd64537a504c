package com.ixtafen.policy.util

import android.content.Context
import android.net.ConnectivityManager

import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject

object HttpUtil {

    /**
     * When set (e.g. "http://127.0.0.1:8080"), replaces the scheme and host of every URL this
     * library requests, so runs and tests reach local servers instead of the public hosts.
     */
    @JvmStatic
    @Volatile
    var serverBase: String? = null

    internal fun resolve(url: String): String {
        val base = serverBase ?: return url
        return base.trimEnd('/') + URL(url).file
    }

    /**
     * Whether the device has a connected network.
     */
    @Suppress("DEPRECATION")
    fun getNetworkState(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.isConnected == true
    }

    /**
     * Requests url up to retries times; an answer below 400 counts as reachable, and its Date
     * header becomes the server time.
     */
    fun isServerEnable(url: String, retries: Int, context: Context): Boolean {
        repeat(retries) {
            var conn: HttpURLConnection? = null
            try {
                conn = URL(resolve(url)).openConnection() as HttpURLConnection
                conn.connectTimeout = 5000
                conn.readTimeout = 5000
                conn.requestMethod = "HEAD"
                if (conn.responseCode < 400) {
                    if (conn.date > 0) TimeUtil.onServerTime(context, conn.date)
                    return true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                conn?.disconnect()
            }
        }
        return false
    }

    fun getJson(url: String): JSONObject? = com.ixtafen.util.HttpUtil.getJson(resolve(url))
}
