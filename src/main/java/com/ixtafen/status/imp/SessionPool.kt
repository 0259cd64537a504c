package com.ixtafen.status.imp

import java.util.concurrent.ConcurrentHashMap

/**
 * Held in memory only, so its values last until the process ends.
 */
open class SessionPool : StatusPool() {
    protected val values = ConcurrentHashMap<String, Any>()

    override fun getValue(key: String): Any? = values[key]

    override fun <T : Any> setValue(key: String, value: T) {
        notifyChange(key, value, values.put(key, value))
    }

    override fun remove(key: String) {
        values.remove(key)
    }

    override fun clear() {
        values.clear()
    }
}
