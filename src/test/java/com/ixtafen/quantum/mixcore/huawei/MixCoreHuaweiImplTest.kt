/*
 * Runs the Huawei platform through PlatformRun and checks which ad unit ids it uses. With UDAId
 * false the reward revenue event names r1 and the huawei network; with UDAId unset, currentId (0
 * banner, 1 interstitial, 2 reward) gives the D-prefixed ids until invokeSet turns
 * HUAWEI_USE_DEBUG_ADS_ID off.
 */
package com.ixtafen.quantum.mixcore.huawei

import android.app.Application
import com.ixtafen.quantum.mixcore.core.MixCore
import com.ixtafen.quantum.mixcore.core.MixCoreInvokeId
import com.ixtafen.quantum.mixcore.core.MixCoreRig
import com.ixtafen.quantum.mixcore.sdk.PlatformRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MixCoreHuaweiImplTest {
    @After
    fun tearDown() = MixCoreRig.reset()

    private val ids = mapOf("BId" to "b1", "IId" to "i1", "RId" to "r1", "DBId" to "db", "DIId" to "di", "DRId" to "dr")

    @Test
    fun huaweiAdsRunAndReachAdjust() {
        val core = PlatformRun.start(MixCore.Platform.HUAWEI) { it.loadSettings(ids + ("UDAId" to false), true) }
        val calls = PlatformRun.run(core)
        assertTrue(calls.toString(), calls.any { "revtok" in it && "ad_pid=r1" in it && "ad_adnet=huawei" in it })
    }

    @Test
    fun debugIdsServeUntilUDAIdIsOff() {
        val core = PlatformRun.start(MixCore.Platform.HUAWEI) { it.loadSettings(ids, true) }
        val settings = core.settings as MixCoreGlobalSettingsForHuawei
        assertEquals(listOf("db", "di", "dr"), (0..2).map { settings.currentId(it) })
        core.settings.invokeSet(MixCoreInvokeId.HUAWEI_USE_DEBUG_ADS_ID, false)
        assertEquals(listOf("b1", "i1", "r1"), (0..2).map { settings.currentId(it) })
    }
}
