/*
 * Told of a status key's new value, its old value or null, and its pool.
 */
package com.ixtafen.status.interf

import com.ixtafen.status.imp.StatusPool

interface OnStatusChangeListener {
    fun onStatusChange(key: String, newValue: Any, oldValue: Any?, statusPool: StatusPool?)
}
