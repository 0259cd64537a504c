/*
 * Wraps a SharedPreferences instance so that typed reads do not throw: each get method returns its
 * default and each opt method returns null instead of failing. Every typed accessor passes a
 * lambda to one of two shared helpers, getValue or optValue. Both helpers first check that the key
 * exists and then run the lambda inside a try block. Writes are not wrapped, because edit hands
 * back the underlying editor directly.
 */
package com.ixtafen.shared_preferences

import android.content.SharedPreferences

class SafeSharedPreferences(private var instance: SharedPreferences) {
    fun edit() = instance.edit()
    fun contains(key: String) = instance.contains(key)

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return getValue(key, defValue) { sharedPreferences, spName, fallback -> sharedPreferences.getBoolean(spName, fallback) }
    }

    fun optBoolean(key: String): Boolean? {
        // The false here is only a placeholder that the platform call needs. optValue has already
        // confirmed that the key exists, so the stored value is returned or the call throws.
        return optValue(key) { sharedPreferences, spName -> sharedPreferences.getBoolean(spName, false) }
    }

    fun getInt(key: String, defValue: Int): Int {
        return getValue(key, defValue) { sharedPreferences, spName, fallback -> sharedPreferences.getInt(spName, fallback) }
    }

    fun optInt(key: String): Int? {
        return optValue(key) { sharedPreferences, spName -> sharedPreferences.getInt(spName, 0) }
    }

    fun getFloat(key: String, defValue: Float): Float {
        return getValue(key, defValue) { sharedPreferences, spName, fallback -> sharedPreferences.getFloat(spName, fallback) }
    }

    fun optFloat(key: String): Float? {
        return optValue(key) { sharedPreferences, spName -> sharedPreferences.getFloat(spName, 0f) }
    }

    fun getLong(key: String, defValue: Long): Long {
        return getValue(key, defValue) { sharedPreferences, spName, fallback -> sharedPreferences.getLong(spName, fallback) }
    }

    fun optLong(key: String): Long? {
        return optValue(key) { sharedPreferences, spName -> sharedPreferences.getLong(spName, 0L) }
    }

    fun getString(key: String, defValue: String): String {
        // The platform getString is typed as nullable, so the elvis operator falls back to
        // defValue to keep the result non-null.
        return getValue(key, defValue) { sharedPreferences, spName, fallback -> sharedPreferences.getString(spName, fallback) ?: fallback }
    }

    fun optString(key: String): String? {
        return optValue(key) { sharedPreferences, spName -> sharedPreferences.getString(spName, null) }
    }

    fun getStringSet(key: String, defValue: Set<String>): Set<String> {
        return getValue(key, defValue) { sharedPreferences, spName, fallback -> sharedPreferences.getStringSet(spName, fallback) ?: fallback }
    }

    fun optStringSet(key: String): Set<String>? {
        return optValue(key) { sharedPreferences, spName -> sharedPreferences.getStringSet(spName, null) }
    }

    // Falls back to defValue when the key is missing or the stored value has another type
    fun <T> getValue(key: String, defValue: T, call: (SharedPreferences, String, T) -> T): T {
        // The contains check runs first, so call only ever sees keys that exist. Any exception is
        // swallowed here, such as a ClassCastException from a type mismatch.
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
