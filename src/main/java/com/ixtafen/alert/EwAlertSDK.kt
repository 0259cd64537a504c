/*
 * Sends alarm reports to a remote alert service from a background thread. A Builder collects
 * credentials, a severity, an optional title and detail fields; alert() then resolves credentials,
 * gets an access token and posts the alarm. The token comes from the "ew_alert" preferences when
 * present: it is reused while its expiry is in the future, renewed once it has passed, and
 * requested with client credentials when none is cached. parseTokenJson is the only writer of that
 * cache, so all builders in the app share one token. Setters should be called before alert(),
 * because the worker thread reads the builder's fields when it runs.
 */
package com.ixtafen.alert

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import com.ixtafen.alert.log.LogUtil
import com.ixtafen.alert.util.HttpUtil
import org.json.JSONObject

/**
 * 报警系统的API
 */
object EwAlertSDK {
    /**
     * Severity codes for setAlertType; alert() sends 2 to 5 by name and sends any other value,
     * including 1, as "critical".
     */
    const val CRITICAL = 1
    const val MAJOR = 2
    const val MINOR = 3
    const val WARNING = 4
    const val INDETERMINATE = 5

    /**
     * This annotation has no value list, so it marks setAlertType's parameter without limiting
     * which ints are passed.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class AlertType

    /**
     * 构建者模式建造器
     * @param context 上下文
     */
    class Builder(private val context: Context) {
        /**
         * Holds "access_token" and "expired_at" across builders and app restarts.
         */
        private val spf = context.getSharedPreferences("ew_alert", Context.MODE_PRIVATE)
        private var appId: String? = null
        private var appSecret: String? = null
        /**
         * Stays CRITICAL when setAlertType is never called.
         */
        private var type: Int = CRITICAL
        private var title: String? = null
        /**
         * Both addParams overloads write into this object, which is sent as "details"; reusing a
         * name replaces the earlier value.
         */
        private val params = JSONObject()

        /**
         * 设置应用信息
         * @param appId 应用识别码
         * @param appSecret 应用密钥
         */
        fun setAppInfo(appId: String, appSecret: String): Builder {
            this.appId = appId
            this.appSecret = appSecret
            return this
        }

        /**
         * 设置报警类型
         * @param type [AlertType]
         */
        fun setAlertType(@AlertType type: Int): Builder {
            this.type = type
            return this
        }

        /**
         * 设置标题
         */
        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        /**
         * 附加字符串日志信息(String)
         * @param name 名字
         * @param value 项
         */
        fun addParams(name: String, value: String): Builder {
            params.put(name, value)
            return this
        }

        /**
         * 附加JSON日志信息(JSONObject)
         * @param name 名字
         * @param json 项
         */
        fun addParams(name: String, json: JSONObject): Builder {
            params.put(name, json)
            return this
        }

        /**
         * 构建并发送报警信息
         * @param alarmId 这是开发者自定义的识别值
         * @param content 内容
         */
        fun alert(alarmId: String, content: String) {
            // The token and alarm requests run off the caller's thread; every early return drops
            // the alert without notifying the caller.
            Thread {
                var appId = this.appId
                var appSecret = this.appSecret
                // Credentials from setAppInfo take priority. Otherwise both come from manifest
                // meta-data, and missing meta-data or a missing key drops the alert.
                if (appId == null || appSecret == null) {
                    val metaData = context.packageManager
                        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData ?: return@Thread
                    appId = metaData.getString("ixtafen_app_id")?:return@Thread
                    appSecret = metaData.getString("ixtafen_app_secret")?:return@Thread
                }
                // Example: if expired_at is 1000 and the clock reads 2000, the cached token is
                // renewed; if there is no cached token, a new one is requested. expired_at is
                // compared with currentTimeMillis, so it is read as milliseconds.
                val token = if (spf.contains("access_token")) {
                    val token = spf.getString("access_token", "") ?: ""
                    if (spf.getLong("expired_at", 0) < System.currentTimeMillis()) {
                        // If renewal fails or gives no token, the alert is dropped; the code does
                        // not fall back to a client-credentials request.
                        val response = HttpUtil.updateAccessToken(token) ?: return@Thread
                        parseTokenJson(response) ?: return@Thread
                    } else {
                        token
                    }
                } else {
                    val json = JSONObject()
                    json.put("grant_type", "client_credentials")
                    json.put("app_id", appId)
                    json.put("app_secret", appSecret)
                    val response = HttpUtil.gainAccessToken(json) ?: return@Thread

                    parseTokenJson(response) ?: return@Thread
                }

                val alarm = JSONObject()
                val typeStr = when (type) {
                    MAJOR -> "major"
                    MINOR -> "minor"
                    WARNING -> "warning"
                    INDETERMINATE -> "indeterminate"
                    else -> "critical"
                }
                alarm.put("app_id", appId)
                alarm.put("alarm_id", alarmId)
                alarm.put("type", typeStr)
                alarm.put("content", content)
                // The "title" key is left out when setTitle was not called.
                title?.let { alarm.put("title", it) }
                alarm.put("details", params)
                // The response is not checked, so the log line is written whether or not the post
                // succeeded.
                HttpUtil.alert(alarm, token)
                LogUtil.info("$alarmId\t$content\t$alarm")
            }.start()

        }

        /**
         * 解析令牌
         */
        private fun parseTokenJson(json: JSONObject): String? {
            // Expects {"data":{"access_token":...,"expired_at":...}}; if data is missing or the
            // token is empty, it returns null and leaves the cache untouched. A missing expired_at
            // is stored as 0, so the next alert renews the token.
            val data = json.optJSONObject("data")?: return null
            val token = data.optString("access_token").ifEmpty { return null }
            val editor: SharedPreferences.Editor = spf.edit()
            editor.putLong("expired_at", data.optLong("expired_at"))
            editor.putString("access_token", token)
            // apply() writes to disk asynchronously, and the returned token is used at once.
            editor.apply()
            return token
        }
    }
}
