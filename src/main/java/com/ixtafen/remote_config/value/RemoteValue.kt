package com.ixtafen.remote_config.value

import com.ixtafen.remote_config.EwAnalyticsSDK

/**
 * A config value and where it came from.
 */
interface RemoteValue {
    val source: EwAnalyticsSDK.ValueSource

    fun asString(): String
    fun asBoolean(): Boolean
    fun asInt(): Int
    fun asLong(): Long
    fun asDouble(): Double
    fun asFloat(): Float

    /**
     * Replaces the value handed out, only while a listener is being told of it; ignored otherwise.
     */
    fun resetValue(value: Any)
}
