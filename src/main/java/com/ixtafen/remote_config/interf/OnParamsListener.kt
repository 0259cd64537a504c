/*
 * Callbacks for a parameter's first value, for a later change from an old value, and for the end
 * of loading.
 */
package com.ixtafen.remote_config.interf

import com.ixtafen.remote_config.value.RemoteValue

interface OnParamsListener {
    fun onParamsInit(key: String, value: RemoteValue)
    fun onParamsChange(key: String, value: RemoteValue, oldValue: RemoteValue)
    fun onParamsLoaded()
}
