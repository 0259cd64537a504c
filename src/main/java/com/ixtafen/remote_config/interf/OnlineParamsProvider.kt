package com.ixtafen.remote_config.interf

/**
 * Answers the CUSTOM source's values; null when the key has no value.
 */
fun interface OnlineParamsProvider {
    fun getOnlineParam(key: String): String?
}
