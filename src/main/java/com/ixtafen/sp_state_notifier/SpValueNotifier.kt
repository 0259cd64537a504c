/*
 * Works like SpValue for Int, Boolean, Float, Long and String, holding one value in step with the
 * SharedPreferences entry spName. It also extends ChangeNotifier, so each set that saves a value
 * then calls onValueChange with the new value and this notifier. The first read loads or seeds the
 * entry through checkInit without notifying anyone.
 */
package com.ixtafen.sp_state_notifier

import android.content.Context
import com.ixtafen.notifier.ChangeNotifier
import com.ixtafen.notifier.OnValueChangeListener
import com.ixtafen.shared_preferences.SharedPreferencesUtil

/**
 * @param context 上下文
 * @param spName 存放于SharedPreferences中的Key
 * @param value 默认值
 * @param initCallback 当SP中不存在数据时会尝试获取初始化回调的返回值并存入SP
 */
class SpValueNotifier<T>(
    private val context: Context,
    private val spName: String,
    value: T,
    private val initCallback: (() -> T)? = null
) : ChangeNotifier<OnValueChangeListener<T>>() {
    private var initialized = false

    var value: T = value
        get() {
            val current = checkInit(field)
            if (current != field) {
                field = current
            }
            return field
        }
        set(value) {
            // The first set saves and notifies even if the value equals the default; later sets do
            // so only when equals reports a change.
            if (value != field || !initialized) {
                initialized = true
                val editor = SharedPreferencesUtil.getSharePrefer(context).edit()
                // Types other than these five put nothing, yet the new value is still kept in
                // memory and listeners are still notified.
                when (value) {
                    is Int -> editor.putInt(spName, value)
                    is Boolean -> editor.putBoolean(spName, value)
                    is Float -> editor.putFloat(spName, value)
                    is Long -> editor.putLong(spName, value)
                    is String -> editor.putString(spName, value)
                }
                editor.apply()
                field = value
                // Listeners run after field is updated, so reading value inside onValueChange
                // returns the new value.
                notifyListeners { onValueChange(value, this@SpValueNotifier) }
            }
        }

    private fun checkInit(field: T): T {
        var result = field
        if (!initialized) {
            val sp = SharedPreferencesUtil.getSharePrefer(context)
            if (sp.contains(spName)) {
                when (result) {
                    is Int -> result = sp.getInt(spName, 0) as T
                    is Boolean -> result = sp.getBoolean(spName, true) as T
                    is Float -> result = sp.getFloat(spName, 0.0f) as T
                    is Long -> result = sp.getLong(spName, 0L) as T
                    is String -> result = sp.getString(spName, "") as T
                }
            } else {
                // A missing initCallback or a null result falls back to the constructor default,
                // which is then stored.
                val initValue = initCallback?.invoke() ?: result
                val editor = sp.edit()
                when (initValue) {
                    is Int -> editor.putInt(spName, initValue)
                    is Boolean -> editor.putBoolean(spName, initValue)
                    is Float -> editor.putFloat(spName, initValue)
                    is Long -> editor.putLong(spName, initValue)
                    is String -> editor.putString(spName, initValue)
                }
                editor.apply()
                result = initValue
            }
            initialized = true
        }
        return result
    }
}
