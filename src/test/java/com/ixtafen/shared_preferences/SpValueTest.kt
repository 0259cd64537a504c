/*
 * Checks SpValue and SharedPreferencesUtil against the application's shared preferences, which
 * last for the whole test, so a new SpValue on the same key reads what an earlier one wrote.
 */
package com.ixtafen.shared_preferences

import android.app.Application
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
class SpValueTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun spValuePersistsAcrossInstances() {
        SpValue(app, "count", 0).value = 3
        assertEquals(3, SpValue(app, "count", 0).value)
        // The lambda gives the value for an unset key, and that value is stored: the util reads
        // 'seed' back.
        assertEquals("seed", SpValue(app, "name", "", { "seed" }).value)
        assertEquals("seed", SharedPreferencesUtil.getSharePreferValue(app, "name", ""))
        assertEquals(1, SpValue(app, "json", JSONObject(), { JSONObject("{\"a\":1}") }).value.getInt("a"))
        assertEquals(1, SpValue(app, "json", JSONObject()).value.getInt("a"))
    }

    @Test
    fun aStoredValueOfAnotherTypeGivesTheDefaultOrNull() {
        SharedPreferencesUtil.setSharePreferValue(app, "k", "text")
        // Stored values keep their type: an int read where a string sits returns the given
        // default, and optInt returns null instead of converting.
        assertEquals(4, SharedPreferencesUtil.getSharePreferValue(app, "k", 4))
        assertNull(SharedPreferencesUtil.getSharePrefer(app).optInt("k"))
        assertEquals("text", SharedPreferencesUtil.getSharePrefer(app).optString("k"))
    }
}
