package com.ixtafen.status.imp

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

/**
 * Kept in the SharedPreferences file [name] once [initialize] has run; values set before that are
 * written then. Int, Long, Float, Boolean and String are stored, other types last for the session.
 */
class LateInitPersistPool(private val name: String) : SessionPool() {
    private var sp: SharedPreferences? = null

    fun initialize(application: Application) {
        val sp = application.getSharedPreferences(name, Context.MODE_PRIVATE)
        val early = HashMap(values)
        sp.all.forEach { (key, value) -> if (value != null) values[key] = value }
        this.sp = sp
        early.forEach { (key, value) -> setValue(key, value) }
    }

    override fun <T : Any> setValue(key: String, value: T) {
        super.setValue(key, value)
        sp?.edit()?.also {
            when (value) {
                is Int -> it.putInt(key, value)
                is Long -> it.putLong(key, value)
                is Float -> it.putFloat(key, value)
                is Boolean -> it.putBoolean(key, value)
                is String -> it.putString(key, value)
            }
        }?.apply()
    }

    override fun remove(key: String) {
        super.remove(key)
        sp?.edit()?.remove(key)?.apply()
    }

    override fun clear() {
        super.clear()
        sp?.edit()?.clear()?.apply()
    }
}
