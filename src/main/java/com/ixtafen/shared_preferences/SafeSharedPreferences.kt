package com.ixtafen.shared_preferences

import android.content.SharedPreferences

/**
 * Typed reads here never throw on a wrong stored type; they return the default or null instead.
 */
class SafeSharedPreferences(private var instance: SharedPreferences) {
    /**
     * The editor is returned unwrapped, so writes get no type checking.
     */
    fun edit() = instance.edit()
    fun contains(key: String) = instance.contains(key)

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return getValue(key, defValue) { sharedPreferences, s, b -> sharedPreferences.getBoolean(s, b) }
    }

    fun optBoolean(key: String): Boolean? {
        // The false passed here is never returned for a missing key, because optValue checks
        // contains first.
        return optValue(key) { sharedPreferences, s -> sharedPreferences.getBoolean(s, false) }
    }

    fun getInt(key: String, defValue: Int): Int {
        return getValue(key, defValue) { sharedPreferences, s, i -> sharedPreferences.getInt(s, i) }
    }

    fun optInt(key: String): Int? {
        return optValue(key) { sharedPreferences, s -> sharedPreferences.getInt(s, 0) }
    }

    fun getFloat(key: String, defValue: Float): Float {
        return getValue(key, defValue) { sharedPreferences, s, i -> sharedPreferences.getFloat(s, i) }
    }

    fun optFloat(key: String): Float? {
        return optValue(key) { sharedPreferences, s -> sharedPreferences.getFloat(s, 0f) }
    }

    fun getLong(key: String, defValue: Long): Long {
        return getValue(key, defValue) { sharedPreferences, s, i -> sharedPreferences.getLong(s, i) }
    }

    fun optLong(key: String): Long? {
        return optValue(key) { sharedPreferences, s -> sharedPreferences.getLong(s, 0L) }
    }

    fun getString(key: String, defValue: String): String {
        // getString is nullable in its platform signature, so ?: keeps the result non-null.
        return getValue(key, defValue) { sharedPreferences, s, d -> sharedPreferences.getString(s, d) ?: d }
    }

    fun optString(key: String): String? {
        return optValue(key) { sharedPreferences, s -> sharedPreferences.getString(s, null) }
    }

    fun getStringSet(key: String, defValue: Set<String>): Set<String> {
        return getValue(key, defValue) { sharedPreferences, s, d -> sharedPreferences.getStringSet(s, d) ?: d }
    }

    fun optStringSet(key: String): Set<String>? {
        return optValue(key) { sharedPreferences, s -> sharedPreferences.getStringSet(s, null) }
    }

    // Falls back to defValue when the key is missing or the stored value has another type
    fun <T> getValue(key: String, defValue: T, call: (SharedPreferences, String, T) -> T): T {
        return if (instance.contains(key)) try {
            call(instance, key, defValue)
        } catch (e: Exception) {
            defValue
        }
        else defValue
    }

    // Returns null when the key is missing or the stored value has another type
    fun <T> optValue(key: String, call: (SharedPreferences, String) -> T): T? {
        return if (instance.contains(key)) try {
            call(instance, key)
        } catch (e: Exception) {
            null
        }
        else null
    }
}
