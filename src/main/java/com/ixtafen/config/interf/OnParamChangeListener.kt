package com.ixtafen.config.interf

import com.ixtafen.remote_config.value.RemoteValue

/**
 * Told of a key's first value and of a remote value that differs from the stored one; either may
 * be replaced with value.resetValue while the call runs.
 */
interface OnParamChangeListener {
    fun onParamInit(key: String, value: RemoteValue)
    fun onParamValueChange(key: String, value: RemoteValue, oldValue: RemoteValue)
}
