/*
 * Robolectric tests of EwConfigSDK with Firebase as its source. Each test writes the Firebase and
 * Umeng JSON into temp files named by system properties, starts the SDK and idles the main looper.
 * The tests cover typed parsing and defaults, and when a stored value gives way to a new remote
 * one under params_config. They also cover which listeners are told and when a reset counts, what
 * each remote source answers, and getOnlineParam with a bound property. setUp clears the SDK's
 * global listeners and provider, because the singletons outlive each test.
 */
package com.ixtafen.config

import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.ixtafen.config.interf.OnParamChangeListener
import com.ixtafen.config.interf.OnParamsLoadedListener
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.EwAnalyticsSDK.ValueSource
import com.ixtafen.remote_config.interf.OnParamsListener
import com.ixtafen.remote_config.interf.OnlineParamsProvider
import com.ixtafen.remote_config.value.RemoteValue
import com.ixtafen.status.EwStatusSDK
import com.yifants.sdk.SDKAgent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EwConfigSDKTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val firebaseFile = File.createTempFile("firebase", ".json")
    private val umengFile = File.createTempFile("umeng", ".json")

    @Before
    fun setUp() {
        // The tests rely on these files supplying the Firebase and Umeng values.
        System.setProperty("firebase.remoteconfig.file", firebaseFile.path)
        System.setProperty("umeng.cconfig.file", umengFile.path)
        // Umeng gets an empty object unless a test writes its own.
        umengFile.writeText("{}")
        // Without this, listeners set by an earlier test would also be told of this test's loads.
        EwAnalyticsSDK.setOnlineParamABController(null)
        EwConfigSDK.onParamsListener = null
        EwConfigSDK.onlineParamsProvider = null
    }

    @After
    fun tearDown() {
        System.clearProperty("firebase.remoteconfig.file")
        System.clearProperty("umeng.cconfig.file")
    }

    /** Puts the Firebase server's values in place, then starts as App does and lets the fetch finish. */
    private fun start(firebaseJson: String) {
        firebaseFile.writeText(firebaseJson)
        EwConfigSDK.initialize(app, EwConfigSDK.FIREBASE)
        // idleFor advances the virtual clock 300 ms and runs every main-looper task due by then,
        // delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    @Test
    fun typedGettersAnswerRemoteValuesParsedAndDefaultsOtherwise() {
        // The spaces around 0.5 still parse. big is beyond Int range, so it needs getLongValue.
        // bad is not a number, so its default 4 is returned.
        start("""{"level":"7","ratio":" 0.5 ","on":"true","name":"cat","big":"123456789012","bad":"x1"}""")
        assertEquals(7, EwConfigSDK.getIntValue("level", 1))
        assertEquals(0.5, EwConfigSDK.getDoubleValue("ratio", 0.0), 0.0)
        assertEquals(0.5f, EwConfigSDK.getFloatValue("ratio", 0f), 0f)
        assertTrue(EwConfigSDK.getBooleanValue("on", false))
        assertEquals("cat", EwConfigSDK.getStringValue("name", ""))
        assertEquals(123456789012L, EwConfigSDK.getLongValue("big", 0))
        assertEquals(4, EwConfigSDK.getIntValue("bad", 4))
        // No value: the default, unparsed, from the STATIC source; the first read stores it
        assertEquals(ValueSource.STATIC, EwConfigSDK.get("none").source)
        assertEquals("d", EwConfigSDK.getStringValue("missing", "d"))
        assertEquals(ValueSource.LOCAL, EwConfigSDK.get("missing").source)
        // The stored d beats the new default "other", so the first default given for a key sticks.
        assertEquals("d", EwConfigSDK.getStringValue("missing", "other"))
    }

    @Test
    fun storedValueGivesWayToRemoteOnlyAsParamsConfigSays() {
        // The first start stores each value as it arrives: 1, 1, 1 and 2.
        start("""{"a":"1","b":"1","c":"1","skin_type":"2"}""")
        assertEquals(listOf(1, 1, 1, 2), listOf("a", "b", "c", "skin_type").map { EwConfigSDK.getIntValue(it, 0) })
        // The second start sends 2, 2, 2 and 3. change_value true lets a take 2, and false keeps b
        // at 1.
        start("""{"a":"2","b":"2","c":"2","skin_type":"3",
            "params_config":{"a":{"change_value":true},"b":{"change_value":false}}}""")
        assertEquals(2, EwConfigSDK.getIntValue("a", 0))
        assertEquals(1, EwConfigSDK.getIntValue("b", 0))
        // Absent: the listeners decide; nobody resets c, while App's rule keeps the stored skin_type
        assertEquals(2, EwConfigSDK.getIntValue("c", 0))
        assertEquals(2, EwConfigSDK.getIntValue("skin_type", 1))
        // A repeated read still gives 2, so the kept value is not replaced later either.
        assertEquals(2, EwConfigSDK.getIntValue("skin_type", 1))
    }

    @Test
    fun listenersAreToldAndMayResetOnlyWhileTold() {
        val calls = ArrayList<String>()
        EwAnalyticsSDK.setOnlineParamABController(object : OnParamsListener {
            override fun onParamsInit(key: String, value: RemoteValue) {
                calls.add("ab init $key")
                // The AB controller resets ab while being told of it, so ab has a value although
                // the server sent none.
                if (key == "ab") value.resetValue("B")
            }
            override fun onParamsChange(key: String, value: RemoteValue, oldValue: RemoteValue) {
                calls.add("ab change $key ${oldValue.asString()}>${value.asString()}")
            }
            override fun onParamsLoaded() { calls.add("ab loaded") }
        })
        EwConfigSDK.onParamsListener = object : OnParamsListener {
            override fun onParamsInit(key: String, value: RemoteValue) {}
            override fun onParamsChange(key: String, value: RemoteValue, oldValue: RemoteValue) {
                calls.add("old change $key")
            }
            override fun onParamsLoaded() { calls.add("old loaded") }
        }
        EwConfigSDK.onParamChangeListener = object : OnParamChangeListener {
            override fun onParamInit(key: String, value: RemoteValue) {
                // The newer change listener resets init to 9 during its init callback.
                if (key == "init") value.resetValue(9)
            }
            override fun onParamValueChange(key: String, value: RemoteValue, oldValue: RemoteValue) {
                calls.add("change $key")
                value.resetValue(42)
            }
        }
        EwConfigSDK.addOnParamsLoadedListener(OnParamsLoadedListener { calls.add("loaded") })
        start("""{"init":"1","k":"1"}""")
        assertTrue(calls.containsAll(listOf("ab loaded", "old loaded", "loaded")))

        val ab = EwConfigSDK.get("ab")
        // ab keeps the value set by the AB controller's reset, with source REMOTE.
        assertEquals(ValueSource.REMOTE, ab.source)
        assertEquals("B", ab.asString())
        // This reset comes outside any callback, so it is ignored and ab still reads B.
        ab.resetValue("C")
        assertEquals("B", ab.asString())
        val init = EwConfigSDK.get("init")
        assertEquals(ValueSource.LOCAL, init.source)
        assertEquals(9, init.asInt())
        // k still has its first remote value 1, since no change callback has run yet.
        assertEquals(1, EwConfigSDK.getIntValue("k", 0))

        start("""{"k":"5"}""")
        // The new k of 5 is reported to all three listeners, and the last one's reset to 42 is
        // what reads return.
        assertEquals(42, EwConfigSDK.getIntValue("k", 0))
        // Only k's change is reported, in this order, and the AB controller sees old 1 and new 5
        // before any reset.
        assertEquals(listOf("ab change k 1>5", "old change k", "change k"), calls.filter { it.contains("change") })
    }

    @Test
    fun eachSourceAnswersThroughItsPlatform() {
        // For Umeng, ew_extra_config's nested JSON overrides x, while y comes straight from the
        // Umeng object.
        umengFile.writeText("""{"x":"u1","y":"u2","ew_extra_config":"{\"x\":\"e1\"}"}""")
        SDKAgent.setOnlineParam("x", "y1")
        // CUSTOM answers only x and gives null for every other key.
        EwConfigSDK.onlineParamsProvider = OnlineParamsProvider { if (it == "x") "c1" else null }
        File(app.filesDir, "ew_config").mkdirs()
        // The IXTAFEN source is expected to answer from this file, though not at once, so the loop
        // below polls for up to five seconds.
        File(app.filesDir, "ew_config/remote_config.json").writeText("""{"x":"i1"}""")
        start("""{"x":"f1"}""")
        try {
            assertEquals("f1", EwConfigSDK.FIREBASE.getStringValue("x"))
            assertEquals("e1", EwConfigSDK.UMENG.getStringValue("x"))
            assertEquals("u2", EwConfigSDK.UMENG.getStringValue("y"))
            assertEquals("y1", EwConfigSDK.YIFAN.getStringValue("x"))
            assertEquals("c1", EwConfigSDK.CUSTOM.getStringValue("x"))
            val until = System.currentTimeMillis() + 5000
            while (EwConfigSDK.IXTAFEN.getOnlineParam("x") == null && System.currentTimeMillis() < until) Thread.sleep(20)
            assertEquals("i1", EwConfigSDK.IXTAFEN.getStringValue("x"))
            // Every RemoteSource value must report support; the name labels any that fails.
            EwConfigSDK.RemoteSource.values().forEach { assertTrue(it.name, it.isSupport()) }
        } finally {
            // Clears the YIFAN value for x so that later tests do not see it.
            SDKAgent.setOnlineParam("x", null)
        }
    }

    @Test
    fun onlineParamIsRemoteOnlyAndBoundPropertyIsSent() {
        // params_config binds skin to group, so reading skin passes group's remote value B to the
        // status SDK.
        start("""{"skin":"2","group":"B","params_config":{"skin":{"bind_property":"group"}}}""")
        assertEquals("2", EwConfigSDK.getOnlineParam("skin"))
        // A second read gives the same answer.
        assertEquals("2", EwConfigSDK.getOnlineParam("skin"))
        assertEquals("B", EwStatusSDK.getString("group"))
        // kept now has a stored LOCAL value, yet getOnlineParam gives null for it, just as for a
        // key with no value at all.
        EwConfigSDK.getStringValue("kept", "v")
        assertNull(EwConfigSDK.getOnlineParam("kept"))
        assertNull(EwConfigSDK.getOnlineParam("none"))
    }
}
