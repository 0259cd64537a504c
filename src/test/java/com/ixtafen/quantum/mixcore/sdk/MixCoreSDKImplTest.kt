/*
 * Runs the SDK platform through PlatformRun with DLATime 2 and a show policy set after initialize,
 * then expects a revenue event in Adjust with page Default and an ecpm of 1.0.
 */
package com.ixtafen.quantum.mixcore.sdk

import android.app.Application
import com.ixtafen.quantum.mixcore.core.MixCore
import com.ixtafen.quantum.mixcore.core.MixCoreInvokeId
import com.ixtafen.quantum.mixcore.core.MixCoreRig
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MixCoreSDKImplTest {
    @After
    fun tearDown() = MixCoreRig.reset()


    @Test
    fun yifanAdsRunAndReachAdjust() {
        val core = PlatformRun.start(MixCore.Platform.SDK) { it.loadSettings(mapOf("DLATime" to 2), true) }
        core.settings.invokeSet(MixCoreInvokeId.SDK_SHOW_POLICY, "home")
        val calls = PlatformRun.run(core)
        assertTrue(calls.toString(), calls.any { "revtok" in it && "ad_page=Default" in it && "ecpm=1.0" in it })
    }
}
