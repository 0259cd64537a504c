package com.ixtafen.config.core

import android.app.Application
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.value.InnerRemoteValue
import com.ixtafen.remote_config.value.RemoteValueImp
import org.json.JSONObject

/**
 * Answers the keys of the JSON object that configText gives (the "ew_extra_config" value); the
 * text is parsed again only when it changes.
 */
internal class ExtraConfigManager(application: Application, private val configText: () -> String) {
    private var text: String? = null
    private var json = JSONObject()

    fun get(key: String): InnerRemoteValue? {
        val current = configText()
        if (current != text) {
            json = try {
                JSONObject(current)
            } catch (e: Exception) {
                JSONObject()
            }
            text = current
        }
        if (json.isNull(key)) return null
        return RemoteValueImp(EwAnalyticsSDK.ValueSource.REMOTE, json.get(key).toString())
    }
}
