/*
 * Static helpers for reading and writing one app-wide preferences file in private mode. The file's
 * name comes from a string resource and is cached after the first lookup. Reads go through a fresh
 * SafeSharedPreferences wrapper, so a missing key or a type mismatch yields the caller's default.
 * Writes open an editor, put one value and commit asynchronously with apply.
 */
package com.ixtafen.shared_preferences

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

object SharedPreferencesUtil {
    /**
     * Cached file name, which stays null until getTag first runs. Access is not synchronized, so
     * two threads may both read the resource, and both get the same value.
     */
    private var spTag: String? = null
    private fun getTag(context: Context): String {
        return spTag ?: context.getString(R.string.sp_tag).also {
            spTag = it
        }
    }

    @JvmStatic
    fun getSharePreferValue(context: Context, key: String, defaultValue: String): String {
        return SafeSharedPreferences(getSimpleSharePrefer(context)).getString(key, defaultValue)
    }

    @JvmStatic
    fun getSharePreferValue(context: Context, key: String, defaultValue: Int): Int {
        return SafeSharedPreferences(getSimpleSharePrefer(context)).getInt(key, defaultValue)
    }

    @JvmStatic
    fun getSharePreferValue(context: Context, key: String, defaultValue: Boolean): Boolean {
        return SafeSharedPreferences(getSimpleSharePrefer(context)).getBoolean(key, defaultValue)
    }

    @JvmStatic
    fun getSharePreferValue(context: Context, key: String, defaultValue: Long): Long {
        return SafeSharedPreferences(getSimpleSharePrefer(context)).getLong(key, defaultValue)
    }

    @JvmStatic
    @SuppressLint("ApplySharedPref")
    fun setSharePreferValue(context: Context, key: String, boolValue : Boolean? = null, intValue: Int? = null, strValue : String? = null, longValue : Long? = null) {
        getSharePrefer(context).edit().also {
            when {
                boolValue != null -> it.putBoolean(key, boolValue)
                intValue != null -> it.putInt(key, intValue)
                strValue != null -> it.putString(key, strValue)
                longValue != null -> it.putLong(key, longValue)
            }
        }.apply()
    }

    @JvmStatic
    @SuppressLint("ApplySharedPref")
    fun setSharePreferValue(context: Context, key: String, value: Boolean) {
        getSharePrefer(context).edit().also {
            it.putBoolean(key, value)
        }.apply()
    }

    @JvmStatic
    @SuppressLint("ApplySharedPref")
    fun setSharePreferValue(context: Context, key: String, value: Int) {
        getSharePrefer(context).edit().also {
            it.putInt(key, value)
        }.apply()
    }

    @JvmStatic
    @SuppressLint("ApplySharedPref")
    fun setSharePreferValue(context: Context, key: String, value: String) {
        getSharePrefer(context).edit().also {
            it.putString(key, value)
        }.apply()
    }

    @JvmStatic
    @SuppressLint("ApplySharedPref")
    fun setSharePreferValue(context: Context, key: String, value: Long) {
        getSharePrefer(context).edit().also {
            it.putLong(key, value)
        }.apply()
    }

    @JvmStatic
    fun getSharePrefer(context: Context): SafeSharedPreferences {
        return SafeSharedPreferences(getSimpleSharePrefer(context))
    }

    @JvmStatic
    fun getSimpleSharePrefer(context: Context): SharedPreferences {
        // MODE_PRIVATE limits the file to the calling app. getTag supplies the same name on every
        // call, so every helper here shares one file.
        return context.getSharedPreferences(getTag(context), Context.MODE_PRIVATE)
    }
}
