package com.ixtafen.remote_config.bean

/**
 * Decides, on each read, whether the entry it belongs to applies.
 */
fun interface Condition {
    fun isMatch(): Boolean
}
