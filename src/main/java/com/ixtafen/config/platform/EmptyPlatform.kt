/*
 * A do-nothing Platform: get and canChangeValue always return null, afterGetValue ignores its
 * input, and getSpTag returns a tag of its own.
 */
package com.ixtafen.config.platform

import com.ixtafen.remote_config.value.InnerRemoteValue
import com.ixtafen.remote_config.value.RemoteValue

internal class EmptyPlatform : Platform() {

    override fun getSpTag() = "empty_config_data"

    override fun get(key: String): InnerRemoteValue? {
        return null
    }

    override fun afterGetValue(key: String, value: RemoteValue) {}

    override fun canChangeValue(key: String): Boolean? {
        return null
    }

}
