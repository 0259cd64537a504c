package com.ixtafen.status.imp

import com.ixtafen.status.EwTriggerSDK

/**
 * A key-value pool of status values. Typed reads give null when the key is absent or holds another type.
 */
abstract class StatusPool {
    abstract fun getValue(key: String): Any?

    abstract fun <T : Any> setValue(key: String, value: T)

    abstract fun remove(key: String)

    abstract fun clear()

    operator fun <T : Any> set(key: String, value: T) = setValue(key, value)

    fun getString(key: String) = getValue(key) as? String

    fun getInt(key: String) = getValue(key) as? Int

    fun getLong(key: String) = getValue(key) as? Long

    fun getBoolean(key: String) = getValue(key) as? Boolean

    protected fun notifyChange(key: String, newValue: Any, oldValue: Any?) {
        if (newValue != oldValue) {
            EwTriggerSDK.statusListeners.notifyListeners { onStatusChange(key, newValue, oldValue, this@StatusPool) }
        }
    }
}
