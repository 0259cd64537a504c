/*
 * Contract for objects that load from and serialize to a JSON array.
 */
package com.ixtafen.shared_preferences

import org.json.JSONArray

abstract class JsonArrayBean {
    abstract fun updateContent(array: JSONArray)
    abstract fun toJsonString(): String
}
