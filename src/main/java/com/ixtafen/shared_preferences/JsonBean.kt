/*
 * Contract for objects that load from and serialize to a JSON object.
 */
package com.ixtafen.shared_preferences

import org.json.JSONObject

abstract class JsonBean {
    abstract fun updateContent(json: JSONObject)
    abstract fun toJsonString(): String
}
