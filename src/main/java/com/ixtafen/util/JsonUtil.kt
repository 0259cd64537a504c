/*
 * Loads JSON objects and arrays from files or app assets, and turns localized text tables into
 * maps keyed by integer. All four readers work the same way. Each decodes the stream as UTF-8,
 * joins its lines, parses the whole text once, and then closes every stream in finally, whether or
 * not parsing worked. The two parse methods take a parsed object and fill a caller-owned HashMap
 * in place. For each entry they pick the text for a language code and then a country code, falling
 * back to a "def" value at each level.
 */
package com.ixtafen.util

import android.content.Context
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object JsonUtil {

    // Returns null when the file can't be read or parsed
    @JvmStatic
    fun readJson(file: File): JSONObject? {
        // The three stream variables start as null, so finally can close whichever of them were
        // opened before a failure.
        var fin: FileInputStream? = null
        var streamReader: InputStreamReader? = null
        var reader: BufferedReader? = null
        var json: JSONObject? = null
        try {
            fin = FileInputStream(file)
            streamReader = InputStreamReader(fin, "UTF-8")
            reader = BufferedReader(streamReader)
            val builder = StringBuilder()
            // readLine strips line terminators, so the lines are joined with no separator and the
            // parser sees the file as one line.
            var line = reader.readLine()
            while (line != null) {
                builder.append(line)
                line = reader.readLine()
            }
            json = JSONObject(builder.toString())

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                // Each close has its own try, so an IOException from one close does not skip the
                // others.
                fin?.close()
            } catch (e: IOException) {
            }

            try {
                streamReader?.close()
            } catch (e: IOException) {
            }

            try {
                reader?.close()
            } catch (e: IOException) {
            }

        }
        return json
    }

    @JvmStatic
    fun readJson(context: Context, assetsName: String): JSONObject {
        var ins: InputStream? = null
        var streamReader: InputStreamReader? = null
        var reader: BufferedReader? = null
        // Starts as an empty object, so a missing asset or bad JSON returns {} rather than null,
        // unlike the File overload.
        var json = JSONObject()
        try {
            ins = context.assets.open(assetsName)
            streamReader = InputStreamReader(ins, "UTF-8")
            reader = BufferedReader(streamReader)
            val builder = StringBuilder()
            var line = reader.readLine()
            while (line != null) {
                builder.append(line)
                line = reader.readLine()
            }
            json = JSONObject(builder.toString())

        } catch (e: Exception) {
            e.printStackTrace()
            json = JSONObject()
        } finally {
            try {
                ins?.close()
            } catch (e: IOException) {
            }

            try {
                streamReader?.close()
            } catch (e: IOException) {
            }

            try {
                reader?.close()
            } catch (e: IOException) {
            }

        }

        return json
    }

    @JvmStatic
    fun readJsonArray(file: File?): JSONArray {
        var fin: FileInputStream? = null
        var streamReader: InputStreamReader? = null
        var reader: BufferedReader? = null
        // A failure to open or parse ends in the catch and returns an empty array, and a null file
        // is one such failure.
        var array = JSONArray()
        try {
            fin = FileInputStream(file)
            streamReader = InputStreamReader(fin, "UTF-8")
            reader = BufferedReader(streamReader)
            val builder = StringBuilder()
            var line = reader.readLine()
            while (line != null) {
                builder.append(line)
                line = reader.readLine()
            }
            array = JSONArray(builder.toString())

        } catch (e: Exception) {
            e.printStackTrace()
            array = JSONArray()
        } finally {
            try {
                fin?.close()
            } catch (e: IOException) {
            }

            try {
                streamReader?.close()
            } catch (e: IOException) {
            }

            try {
                reader?.close()
            } catch (e: IOException) {
            }

        }
        return array
    }

    @JvmStatic
    fun readJsonArray(context: Context, assetsName: String?): JSONArray {
        var ins: InputStream? = null
        var streamReader: InputStreamReader? = null
        var reader: BufferedReader? = null
        var array = JSONArray()
        try {
            // The !! turns a null name into a NullPointerException, which the catch below turns
            // into an empty array.
            ins = context.assets.open(assetsName!!)
            streamReader = InputStreamReader(ins, "UTF-8")
            reader = BufferedReader(streamReader)
            val builder = StringBuilder()
            var line = reader.readLine()
            while (line != null) {
                builder.append(line)
                line = reader.readLine()
            }
            array = JSONArray(builder.toString())

        } catch (e: Exception) {
            e.printStackTrace()
            array = JSONArray()
        } finally {
            try {
                ins?.close()
            } catch (e: IOException) {
            }

            try {
                streamReader?.close()
            } catch (e: IOException) {
            }

            try {
                reader?.close()
            } catch (e: IOException) {
            }

        }

        return array
    }

    /**
     * Expects each key to be an integer string and each value an object whose "def" array holds at
     * least two strings. Stores [text0, text1, id] under the key and overwrites any earlier entry
     * with the same number.
     */
    @JvmStatic
    fun parseJsonToArrayMap(jsonObject: JSONObject, map: HashMap<Int, Array<String>>, lng: String, cty: String) {
        try {
            val iterator = jsonObject.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                val entry = jsonObject.getJSONObject(key)
                // The third slot is always built from the default text, whatever language is
                // chosen. "Don't Stop" becomes "don't_stop" and then "dont_stop", and lowercase()
                // here uses the root locale.
                val defText = entry.getJSONArray("def").getString(0) ?: "error"
                val value = arrayOf("", "", defText.replace(" ", "_").lowercase().replace("'", ""))
                // isNull is true both when the language key is absent and when it holds JSON null,
                // so either case falls back to "def".
                if (entry.isNull(lng)) {
                    val texts = entry.getJSONArray("def")
                    value[0] = texts.getString(0)
                    value[1] = texts.getString(1)
                } else {
                    val lngValue = entry.get(lng)
                    if (lngValue is JSONArray) {
                        value[0] = lngValue.getString(0)
                        value[1] = lngValue.getString(1)
                    } else {
                        // A language value that is neither an array nor an object fails this cast
                        // with a ClassCastException, which the JSONException catch does not
                        // handle.
                        val lngObject = (lngValue as JSONObject)
                        if (lngObject.isNull(cty)) {
                            val texts = lngObject.getJSONArray("def")
                            value[0] = texts.getString(0)
                            value[1] = texts.getString(1)
                        } else {
                            val texts = lngObject.getJSONArray(cty)
                            value[0] = texts.getString(0)
                            value[1] = texts.getString(1)
                        }
                    }
                }
                // toInt throws NumberFormatException for a non-numeric key, and that exception
                // escapes this method. Keys "1" and "01" both land on key 1, and the later one
                // wins.
                map.put(key.toInt(), value)
            }
        } catch (e: JSONException) {
            // A JSONException stops the loop: entries already put stay in the map and the
            // remaining keys are skipped.
            e.printStackTrace()
        }

    }

    /**
     * Walks the table the same way as parseJsonToArrayMap, but for tables whose texts are single
     * strings. Stores [chosen text, id from def] under the integer key.
     */
    @JvmStatic
    fun parseJsonToMap(jsonObject: JSONObject, map: HashMap<Int, Array<String>>, lng: String, cty: String) {
        try {
            val iterator = jsonObject.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                val entry = jsonObject.getJSONObject(key)
                val defText = entry.getString("def") ?: "error"
                val value = arrayOf("", defText.replace(" ", "_").lowercase().replace("'", ""))
                val text: String
                if (entry.isNull(lng)) {
                    text = entry.getString("def")
                } else {
                    val lngValue = entry.get(lng)
                    // A plain string is the text for every country. Otherwise the value must be an
                    // object keyed by country, with its own "def".
                    if (lngValue is String) {
                        text = lngValue
                    } else {
                        if ((lngValue as JSONObject).isNull(cty)) {
                            text = lngValue.getString("def")
                        } else {
                            text = lngValue.getString(cty)
                        }
                    }
                }
                value[0] = text
                map.put(key.toInt(), value)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }
}
