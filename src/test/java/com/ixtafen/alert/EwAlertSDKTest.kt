/*
 * Robolectric tests of alert sending against a local stub server. The builder fetches a token,
 * reuses it while the stored one is valid and renews it once its expiry has passed. An alarm is
 * dropped when the credentials are refused or no app info is given. Each request the server
 * receives is queued as "path status", and next() reads these in order.
 */
package com.ixtafen.alert

import android.app.Application
import android.content.Context
import com.ixtafen.alert.util.HttpUtil
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubserver.AlertServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EwAlertSDKTest {
    /**
     * These are the stub's credentials; the refused test passes another secret and gets 401 on
     * /token.
     */
    private val server = AlertServer("app-1", "secret-1")
    private val app = RuntimeEnvironment.getApplication()
    private val spf = app.getSharedPreferences("ew_alert", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        // Before each test, the SDK's requests are pointed at the address of a freshly started
        // stub.
        HttpUtil.baseUrl = server.start()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Waits up to five seconds because sending happens off the test thread; gives null if no call
     * came.
     */
    private fun next() = server.calls.poll(5, TimeUnit.SECONDS)

    @Test
    fun alarmFetchesThenReusesThenRenewsToken() {
        val builder = EwAlertSDK.Builder(app).setAppInfo("app-1", "secret-1")
            .setAlertType(EwAlertSDK.WARNING).setTitle("Crash").addParams("scene", "play")
        builder.alert("a1", "first")
        assertEquals("/token 200", next())
        assertEquals("/alarm 200", next())
        val alarm = server.alarms.poll()
        // The five fields are joined in this order and the details param is appended, so one
        // string checks all six values.
        assertEquals("app-1 a1 first warning Crash play", listOf("app_id", "alarm_id", "content", "type", "title")
            .joinToString(" ") { alarm.getString(it) } + " " + alarm.getJSONObject("details").getString("scene"))
        val token = spf.getString("access_token", null)

        // The same builder sends a second alarm with no /token call, because the stored token is
        // reused.
        builder.alert("a2", "second")
        assertEquals("/alarm 200", next())
        assertEquals("a2", server.alarms.poll().getString("alarm_id"))

        // An expiry of 1 ms after the epoch is long past; commit writes it at once, so the next
        // alert sees the token as expired and renews it.
        spf.edit().putLong("expired_at", 1).commit()
        // A fresh builder with no type or title: the alarm goes out as critical and carries no
        // title.
        EwAlertSDK.Builder(app).setAppInfo("app-1", "secret-1").alert("a3", "third")
        assertEquals("/renew-token 200", next())
        assertEquals("/alarm 200", next())
        val renewed = server.alarms.poll()
        assertEquals("critical", renewed.getString("type"))
        assertFalse(renewed.has("title"))
        assertNotEquals(token, spf.getString("access_token", null))
    }

    @Test
    fun refusedCredentialsDropTheAlarm() {
        EwAlertSDK.Builder(app).setAppInfo("app-1", "wrong").alert("a1", "first")
        assertEquals("/token 401", next())
        // A quiet second after the 401 shows that no /alarm call follows.
        assertNull(server.calls.poll(1, TimeUnit.SECONDS))
        assertFalse(spf.contains("access_token"))
    }

    @Test
    fun withoutAppInfoOrMetaDataTheAlarmIsDropped() {
        var crash: Throwable? = null
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Records any uncaught exception from other threads, so a crash in the background fails
        // the final assertion.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crash = e }
        try {
            EwAlertSDK.Builder(app).alert("a1", "first")
            assertNull(server.calls.poll(1, TimeUnit.SECONDS))
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertNull(crash)
    }
}
