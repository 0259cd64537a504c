/*
 * Splits a config JSON object into a snapshot of text values, served by get as remote values, and
 * reports each entry of its "user_properties" object to one listener. parse replaces the whole
 * snapshot before any property callback runs, so a listener that calls get sees the new values.
 */
package com.ixtafen.config.util

import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.value.InnerRemoteValue
import com.ixtafen.remote_config.value.RemoteValueImp
import org.json.JSONObject

/**
 * Reads the config JSON: each top-level key is a param with its value as text; the object under
 * "user_properties" holds properties, each reported to the listener.
 */
internal class IxtafenParse {
    @Volatile
    private var values: Map<String, String> = emptyMap()
    private var listener: ((String, String) -> Unit)? = null

    fun setListener(listener: (key: String, value: String) -> Unit) {
        this.listener = listener
    }

    fun parse(json: JSONObject) {
        val map = HashMap<String, String>()
        var properties: JSONObject? = null
        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            if (key == "user_properties") {
                properties = json.optJSONObject(key)
            } else if (!json.isNull(key)) {
                // Numbers and nested objects are kept as their JSON text, for example 1 becomes
                // "1". Keys holding JSON null are skipped, so get returns null for them.
                map[key] = json.get(key).toString()
            }
        }
        values = map
        properties?.let {
            val names = it.keys()
            while (names.hasNext()) {
                val name = names.next()
                listener?.invoke(name, it.optString(name))
            }
        }
    }

    fun get(key: String): InnerRemoteValue? {
        return values[key]?.let { RemoteValueImp(EwAnalyticsSDK.ValueSource.REMOTE, it) }
    }
}
