/*
 * Runs the TopOn platform through PlatformRun with its app key, app id, channel and ad unit ids,
 * and expects an Adjust call under the ads listener's token that names reward id r1 and an ecpm of
 * 1.0.
 */
package com.ixtafen.quantum.mixcore.topon

import android.app.Application
import com.ixtafen.quantum.mixcore.core.MixCore
import com.ixtafen.quantum.mixcore.core.MixCoreRig
import com.ixtafen.quantum.mixcore.sdk.PlatformRun
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MixCoreTopOnImplTest {
    /**
     * Clears the static core and the auto-manager flag PlatformRun.start set.
     */
    @After
    fun tearDown() = MixCoreRig.reset()


    @Test
    fun topOnAdsRunAndReachAdjust() {
        val ids = mapOf("AKey" to "key", "AId" to "app", "Channel" to "gp", "BId" to "b1", "IId" to "i1", "RId" to "r1")
        val core = PlatformRun.start(MixCore.Platform.TOP_ON) { it.loadSettings(ids, true) }
        val calls = PlatformRun.run(core)
        assertTrue(calls.toString(), calls.any { "adtok" in it && "ad_pid=r1" in it && "ecpm=1.0" in it })
    }
}
