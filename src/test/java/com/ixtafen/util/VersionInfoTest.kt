/*
 * Tests VersionInfo's record of the first version and of the version upgraded from, across
 * simulated starts. Each start sets the package's version code and calls initialize again. It also
 * tests how LogUtil shortens long tags. The version record persists between initialize calls
 * within a test, so the order of starts matters.
 */
package com.ixtafen.util

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VersionInfoTest {
    private val context = RuntimeEnvironment.getApplication()
    private val calls = ArrayList<String>()

    private fun start(code: Int) {
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).longVersionCode = code.toLong()
        // The callbacks record the version code as this and a second value as it: the version name
        // for a first open, the previous code for an upgrade.
        VersionInfo.initialize(context, true, "gp", true, { calls.add("first $this $it") }, { calls.add("upgrade $this $it") })
    }

    @Test
    fun firstOpenUpgradeAndSameVersion() {
        start(70)
        assertTrue(VersionInfo.firstOpen)
        start(130)
        // After starting 70 and then 130, firstVersion stays 70 and upgradeFromVersion is the old
        // 70.
        assertEquals(listOf(false, 70, 70), listOf(VersionInfo.firstOpen, VersionInfo.firstVersion, VersionInfo.upgradeFromVersion))
        start(130)
        // Starting 130 again makes upgradeFromVersion 130 and fires no callback, as the call list
        // below shows.
        assertEquals(listOf(false, 70, 130), listOf(VersionInfo.firstOpen, VersionInfo.firstVersion, VersionInfo.upgradeFromVersion))
        assertEquals(listOf("first 70 1.0", "upgrade 130 70"), calls)
        // Only codes that have been run count as used: 70 and 130, not the 100 between them or
        // 200.
        assertEquals(listOf(true, true, false, false), listOf(70, 130, 100, 200).map { VersionInfo.isUsedVersion(it) })
    }

    @Test
    fun withoutAutoApplyFirstOpenRepeatsUntilApplied() {
        VersionInfo.initialize(context, false, "", false)
        // Without auto apply nothing is saved, so the second start still reads as a first open.
        VersionInfo.initialize(context, false, "", false)
        assertTrue(VersionInfo.firstOpen)
        assertFalse(LogUtil.logEnable)
        // Once applyVersionInfo has saved the record, the next start is no longer a first open.
        VersionInfo.applyVersionInfo(context)
        VersionInfo.initialize(context, false, "", false)
        assertFalse(VersionInfo.firstOpen)
    }

    @Test
    fun logUtilShortensLongTags() {
        LogUtil.logEnable = true
        LogUtil.info("ComponentWithAVeryLongNameTag", "load", 1)
        LogUtil.warn("ComponentWithAVeryLongNameXyz", "stop")
        val logs = ShadowLog.getLogs().takeLast(2)
        // Both tags are cut to 22 characters; one ending in Tag keeps that suffix after the cut,
        // so ComponentWithAVeryL plus Tag, while the other keeps its first 22 characters.
        assertEquals("ComponentWithAVeryLTag", logs[0].tag)
        // The message starts with the full tag and the text, then a tab before each extra value.
        assertEquals("ComponentWithAVeryLongNameTag load: \t1", logs[0].msg)
        assertEquals("ComponentWithAVeryLong", logs[1].tag)
    }
}
