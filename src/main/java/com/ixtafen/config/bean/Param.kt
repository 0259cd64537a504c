/*
 * Builds a Param from a JSON object, leaving each field null when its key is missing or holds JSON
 * null.
 */
package com.ixtafen.config.bean

import org.json.JSONObject

data class Param(val changeValue : Boolean?, val bindProperty : String?) {

  companion object {
    fun getInstance(jsonObject : JSONObject) : Param {
      var changeValue : Boolean? = null
      var bindProperty : String? = null
      // Any exception is swallowed, so the result keeps whatever fields were read before it.
      try {
        if (!jsonObject.isNull("change_value")) {
          changeValue = jsonObject.optBoolean("change_value", false)
        }
        if (!jsonObject.isNull("bind_property")) {
          bindProperty = jsonObject.optString("bind_property")
        }
      } catch (e : Exception) {

      }
      return Param(changeValue, bindProperty)
    }
  }
}
