/*
 * Tests JsonUtil's readers and its locale-keyed parsers. The readers take a file or an asset name
 * and must give null or an empty value on missing or malformed input instead of throwing. The
 * parsers read an object keyed by numeric id and, for each id, pick the entry for the language;
 * inside a nested language object they pick the country, falling back to def at either level. They
 * then append a key built from the def text, whatever entry was chosen.
 */
package com.ixtafen.util

import android.app.Application
import java.io.File
import java.util.Locale
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JsonUtilTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Each call makes a new temp file in the cache folder holding the given text.
     */
    private fun file(text: String) = File.createTempFile("json", ".json", context.cacheDir).apply { writeText(text) }

    @Test
    fun readsObjectAndArrayFromFiles() {
        // The texts span two lines, so the reader must join every line, not stop after the first.
        assertEquals(2, JsonUtil.readJson(file("{\"a\":\n2}"))!!.getInt("a"))
        assertEquals("b", JsonUtil.readJsonArray(file("[1,\n\"b\"]")).getString(1))
    }

    @Test
    fun missingOrBadInputGivesNullOrEmpty() {
        assertNull(JsonUtil.readJson(file("{bad")))
        assertNull(JsonUtil.readJson(File(context.cacheDir, "none")))
        // Unlike the file reader, the asset-name reader gives an empty object rather than null
        // when nothing is found.
        assertEquals(0, JsonUtil.readJson(context, "none.json").length())
        assertEquals(0, JsonUtil.readJsonArray(file("[bad")).length())
        // A null asset name also gives an empty array.
        assertEquals(0, JsonUtil.readJsonArray(context, null).length())
    }

    @Test
    fun parsesByLanguageCountryAndDef() {
        // Id 1 has def, fr and a pt object with its own def and BR; each parse returns the single
        // id's array joined with bars.
        val arrays = JSONObject("""{"1":{"def":["Don't Stop","Go on"],"fr":["Arrête","Continue"],"pt":{"def":["Pare","Siga"],"BR":["Não pare","Vai"]}}}""")
        val texts = JSONObject("""{"2":{"def":"Let's Go","fr":"Allons","pt":{"def":"Vamos","BR":"Bora"}}}""")
        fun parse(json: JSONObject, lng: String, cty: String) = HashMap<Int, Array<String>>().also {
            if (json === arrays) JsonUtil.parseJsonToArrayMap(json, it, lng, cty) else JsonUtil.parseJsonToMap(json, it, lng, cty)
        }.values.single().joinToString("|")
        // de has no entry, so def is used; the key dont_stop comes from the def text, lowercased,
        // with the apostrophe dropped and the space made an underscore.
        assertEquals("Don't Stop|Go on|dont_stop", parse(arrays, "de", "DE"))
        assertEquals("Arrête|Continue|dont_stop", parse(arrays, "fr", "FR"))
        assertEquals("Não pare|Vai|dont_stop", parse(arrays, "pt", "BR"))
        // pt has no PT entry, so pt's own def is used rather than the top-level def.
        assertEquals("Pare|Siga|dont_stop", parse(arrays, "pt", "PT"))
        assertEquals("Let's Go|lets_go", parse(texts, "de", "DE"))
        assertEquals("Allons|lets_go", parse(texts, "fr", "FR"))
        assertEquals("Bora|lets_go", parse(texts, "pt", "BR"))
        assertEquals("Vamos|lets_go", parse(texts, "pt", "PT"))
    }

    @Test
    fun derivedKeysIgnoreTheDeviceLocale() {
        val locale = Locale.getDefault()
        Locale.setDefault(Locale("tr", "TR"))
        try {
            val texts = HashMap<Int, Array<String>>().also { JsonUtil.parseJsonToMap(JSONObject("""{"1":{"def":"Big Idea"}}"""), it, "tr", "TR") }
            val arrays = HashMap<Int, Array<String>>().also { JsonUtil.parseJsonToArrayMap(JSONObject("""{"1":{"def":["Big Idea","x"]}}"""), it, "tr", "TR") }
            // The key sits after the chosen entries: index 1 after one text, index 2 after two
            // array items.
            assertEquals(listOf("big_idea", "big_idea"), listOf(texts[1]!![1], arrays[1]!![2]))
        } finally {
            Locale.setDefault(locale)
        }
    }
}
