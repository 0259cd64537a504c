/*
 * Checks the status store through its public calls: initialize fills the built-in params, a read
 * looks in SESSION, then DAILY, then PERSIST, and a write through the object itself goes to
 * PERSIST. Every test starts from cleared PERSIST and DAILY pools and a fresh initialize, so
 * install date, day count and day number are rebuilt from nothing. SESSION is not cleared there,
 * so the one test that writes it removes its key at the end.
 */
package com.ixtafen.status

import android.app.Application
import android.os.Looper
import com.ixtafen.status.EwStatusSDK.Params
import com.ixtafen.status.imp.LateInitPersistPool
import com.ixtafen.status.util.DateUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EwStatusSDKTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        EwStatusSDK.PERSIST.clear()
        EwStatusSDK.DAILY.clear()
        EwStatusSDK.initialize(app)
    }

    @Test
    fun initializeMakesStatusReadable() {
        listOf(Params.Language, Params.Country, Params.Platform, Params.Date, Params.VersionName,
            Params.VersionCode).forEach { assertNotNull(it, EwStatusSDK.getString(it)) }
        // With an empty PERSIST the install date is set to today, and the install day itself
        // counts as day 1.
        assertEquals(DateUtil.getDateString(Date()), EwStatusSDK.getString(Params.InstallDate))
        assertEquals(1, EwStatusSDK.getInt(Params.Days))
    }

    @Test
    fun readsSessionThenDailyThenPersistAndWritesPersist() {
        EwStatusSDK.PERSIST["k"] = "persist"
        assertEquals("persist", EwStatusSDK.getString("k"))
        EwStatusSDK.DAILY["k"] = "daily"
        assertEquals("daily", EwStatusSDK.getString("k"))
        EwStatusSDK.SESSION["k"] = "session"
        // Even with DAILY and PERSIST holding the key, the write lands only in PERSIST, and the
        // SESSION value still wins the read.
        EwStatusSDK["k"] = "written"
        assertEquals("session", EwStatusSDK.getString("k"))
        assertEquals("written", EwStatusSDK.PERSIST.getString("k"))
        // SESSION survives setUp, so the key is removed here to keep it out of later tests.
        EwStatusSDK.SESSION.remove("k")
    }

    @Test
    fun persistKeepsTypesAcrossRestartAndTypedReadsOfAnotherTypeAreNull() {
        EwStatusSDK["level"] = 7L
        // A second pool with the same name reads the stored file back as a new process would; the
        // value keeps its Long type, and a typed read of another type gives null rather than a
        // conversion.
        val restarted = LateInitPersistPool("ew_status_pool").apply { initialize(app) }
        assertEquals(7L, restarted.getLong("level"))
        assertNull(restarted.getInt("level"))
        assertNull(restarted.getString("level"))
        assertNull(EwStatusSDK.getBoolean("absent"))
    }

    @Test
    fun dailyIsWipedWhenTheDayNumberChanges() {
        EwStatusSDK.DAILY["shown"] = true
        EwStatusSDK.initialize(app)
        assertEquals(true, EwStatusSDK.getBoolean("shown"))
        // Moving the stored day number back by one makes the next initialize see a new day, which
        // empties DAILY; the initialize just before, on the same day, kept it.
        EwStatusSDK.PERSIST["open_day_number"] = EwStatusSDK.PERSIST.getInt("open_day_number")!! - 1
        EwStatusSDK.initialize(app)
        assertNull(EwStatusSDK.getBoolean("shown"))
    }

    @Test
    fun earlierInstallDateRecomputesDays() {
        // Two days before today gives Days 3: install day 1, the next day 2, today 3. The main
        // looper is idled so that any recount posted to it has run before Days is read.
        EwStatusSDK[Params.InstallDate] = DateUtil.getDateString(Date(System.currentTimeMillis() - 2 * 86_400_000L))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, EwStatusSDK.getInt(Params.Days))
    }
}
