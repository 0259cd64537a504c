/*
 * Checks under Robolectric that EwEventSDK sends events, default parameters, user properties and
 * activity lifecycle calls to the YIFAN, UMENG and FIREBASE platforms. It does this by capturing
 * standard output while the calls run and searching it for the line each platform's SDK prints.
 * Before each test, setUp initializes EwStatusSDK, then initializes EwEventSDK with YIFAN and
 * UMENG only. It then strips the default parameters that earlier tests may have left in these
 * singleton platforms, so every test starts with no defaults.
 */
package com.ixtafen.event

import android.app.Activity
import android.app.Application
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.status.EwStatusSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EwEventSDKTest {
    private val app = RuntimeEnvironment.getApplication()

    /** What the SDK stand-ins print while [block] runs. */
    private fun printed(block: () -> Unit): String {
        // The previous stream is restored in finally, so a failing block does not leave System.out
        // redirected for later tests.
        val old = System.out
        val buffer = ByteArrayOutputStream()
        // Autoflush is on, so each println reaches the buffer before it is read.
        System.setOut(PrintStream(buffer, true))
        try { block() } finally { System.setOut(old) }
        return buffer.toString()
    }

    @Before
    fun setUp() {
        EwStatusSDK.initialize(app)
        // FIREBASE is left uninitialized here, and the top-level defaults test depends on that.
        EwEventSDK.initialize(app, arrayOf(EwEventSDK.YIFAN, EwEventSDK.UMENG))
        // Defaults that other test classes' app starts leave behind in these singletons.
        for (platform in listOf(EwEventSDK.YIFAN, EwEventSDK.UMENG, EwEventSDK.FIREBASE)) {
            listOf("area_id", "skin", "ad_id").forEach { platform.removeDefaultEventParameters(app, it) }
        }
    }

    @Test
    fun eventReachesEachPlatformWithItsDefaults() {
        val out = printed {
            EwEventSDK.YIFAN.addDefaultEventParameters(app, "ad_id", "shop")
            EwEventSDK.YIFAN.logEvent(app, "ad_call", mapOf("flags" to "has_ad"))
            EwEventSDK.FIREBASE.logEvent(app, "screen", mapOf("use_time" to 3))
            EwEventSDK.UMENG.logEvent(app, "ad_banner")
            EwEventSDK.YIFAN.removeDefaultEventParameters(app, "ad_id")
            EwEventSDK.YIFAN.logEvent(app, "ad_ok")
        }
        // The YIFAN default ad_id is merged with the event's own flags. After the default is
        // removed, ad_ok prints an empty map.
        assertTrue(out, out.contains("SDKAgent onEvent ad_call {ad_id=shop, flags=has_ad}"))
        assertTrue(out, out.contains("FirebaseAnalytics logEvent screen {use_time=3}"))
        // Umeng prints onEvent with no map when the event has no parameters, and onEventObject
        // when it has some, as the next test shows.
        assertTrue(out, out.contains("Umeng onEvent ad_banner"))
        assertTrue(out, out.contains("SDKAgent onEvent ad_ok {}"))
    }

    @Test
    fun topLevelDefaultsGoToInitializedPlatformsAndEventParamsWin() {
        val out = printed {
            // The top-level call sets area_id on the initialized platforms only. UMENG merges it
            // with n, YIFAN's own value menu overrides it, and the uninitialized FIREBASE prints
            // an empty map.
            EwEventSDK.addDefaultEventParameters(app, "area_id", "play")
            EwEventSDK.UMENG.logEvent(app, "level", mapOf("n" to 2))
            EwEventSDK.YIFAN.logEvent(app, "level", mapOf("area_id" to "menu"))
            EwEventSDK.FIREBASE.logEvent(app, "level")
        }
        assertTrue(out, out.contains("Umeng onEventObject level {area_id=play, n=2}"))
        assertTrue(out, out.contains("SDKAgent onEvent level {area_id=menu}"))
        assertTrue(out, out.contains("FirebaseAnalytics logEvent level {}"))
    }

    @Test
    fun userPropertyReachesPlatformsAndStatusPools() {
        val out = printed { EwEventSDK.setUserProperty(app, "abtest", "B") }
        assertTrue(out, out.contains("SDKAgent setUserProperty abtest=B"))
        assertTrue(out, out.contains("Umeng userProfile abtest=B"))
        // setUserProperty also writes the value into EwStatusSDK, where getString reads it back.
        assertEquals("B", EwStatusSDK.getString("abtest"))
    }

    @Test
    fun lifecycleGoesToInitializedPlatforms() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        // Re-initializing with YIFAN alone means lifecycle calls through EwAnalyticsSDK reach only
        // SDKAgent, so no Umeng line may appear.
        EwEventSDK.initialize(app, arrayOf(EwEventSDK.YIFAN))
        val out = printed {
            EwAnalyticsSDK.onResume(activity)
            EwAnalyticsSDK.onPause(activity)
        }
        // The two lines must be adjacent and in order: resume first, then pause.
        assertTrue(out, out.contains("SDKAgent onResume Activity\nSDKAgent onPause Activity"))
        assertFalse(out, out.contains("Umeng"))
    }
}
