/*
 * Keeps one typed value in step with the SharedPreferences entry named spName, taken from
 * SharedPreferencesUtil.getSharePrefer(context). The first read of value goes through checkInit.
 * It either loads the stored entry or, when the key is absent, saves the callback or default
 * value. The setter writes each change through with apply and updates the in-memory copy. Both
 * paths set initialized, so storage is read at most once per instance, and a set made before any
 * read skips loading.
 */
package com.ixtafen.shared_preferences

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * @param context 上下文
 * @param spName 存放于SharedPreferences中的Key
 * @param value 默认值，支持这几种类型:Int,Boolean,Float,Long,String,JSONObject,JSONArray,[JsonBean],[JsonArrayBean]
 * @param initCallback 当SP中不存在数据时会尝试获取初始化回调的返回值并存入SP
 */
class SpValue<T>(
    private val context: Context,
    private val spName: String,
    value: T,
    private val initCallback: (() -> T)? = null
) {
    /**
     * Turns true after the first load or the first set; once true, the getter no longer touches
     * storage.
     */
    private var initialized = false

    var value: T = value
        get() {
            val current = checkInit(field)
            // For JsonBean and JsonArrayBean the loaded data is put into the existing instance, so
            // current is the same object and no reassignment happens.
            if (current != field) {
                field = current
            }
            return field
        }
        set(value) {
            // The first set always writes, even when it equals the default, so the key exists
            // afterwards; later sets write only when equals reports a change.
            if (value != field || !initialized) {
                initialized = true
                val editor = SharedPreferencesUtil.getSharePrefer(context).edit()
                // A value of a type outside these branches puts no entry, yet apply still runs and
                // field still takes the new value in memory.
                when (value) {
                    is Int -> editor.putInt(spName, value)
                    is Boolean -> editor.putBoolean(spName, value)
                    is Float -> editor.putFloat(spName, value)
                    is Long -> editor.putLong(spName, value)
                    is String -> editor.putString(spName, value)
                    is JSONObject -> editor.putString(spName, value.toString())
                    is JSONArray -> editor.putString(spName, value.toString())
                    is JsonBean -> editor.putString(spName, value.toJsonString())
                    is JsonArrayBean -> editor.putString(spName, value.toJsonString())
                }
                editor.apply()
                field = value
            }
        }

    private fun checkInit(field: T): T {
        var result = field
        if (!initialized) {
            val sp = SharedPreferencesUtil.getSharePrefer(context)
            // The defaults passed to the getters below do not matter for a missing key, since
            // contains has already shown the key exists.
            if (sp.contains(spName)) {
                when (result) {
                    is Int -> result = sp.getInt(spName, 0) as T
                    is Boolean -> result = sp.getBoolean(spName, true) as T
                    is Float -> result = sp.getFloat(spName, 0F) as T
                    is Long -> result = sp.getLong(spName, 0L) as T
                    is String -> result = sp.getString(spName, "") as T
                    is JSONObject -> result = JSONObject(sp.getString(spName, "")) as T
                    is JSONArray -> result = JSONArray(sp.getString(spName, "")) as T
                    is JsonBean -> result.updateContent(JSONObject(sp.getString(spName, "")))
                    is JsonArrayBean -> result.updateContent(JSONArray(sp.getString(spName, "")))
                }
            } else {
                // If initCallback is null or returns null, the constructor default is stored
                // instead.
                val initValue = initCallback?.invoke() ?: result
                val editor = sp.edit()
                when (initValue) {
                    is Int -> editor.putInt(spName, initValue)
                    is Boolean -> editor.putBoolean(spName, initValue)
                    is Float -> editor.putFloat(spName, initValue)
                    is Long -> editor.putLong(spName, initValue)
                    is String -> editor.putString(spName, initValue)
                    is JSONObject -> editor.putString(spName, initValue.toString())
                    is JSONArray -> editor.putString(spName, initValue.toString())
                    is JsonBean -> editor.putString(spName, initValue.toJsonString())
                    is JsonArrayBean -> editor.putString(spName, initValue.toJsonString())
                }
                editor.apply()
                result = initValue
            }
            initialized = true
        }
        return result
    }
}
