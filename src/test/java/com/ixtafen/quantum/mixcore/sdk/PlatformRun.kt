package com.ixtafen.quantum.mixcore.sdk

import android.os.Looper
import android.widget.FrameLayout
import com.adjust.sdk.Adjust
import com.ixtafen.quantum.mixcore.core.MixCore
import com.ixtafen.quantum.mixcore.core.MixCoreGlobalSettings
import com.ixtafen.quantum.mixcore.core.MixCoreHelper
import com.ixtafen.quantum.mixcore.core.MixCoreRig
import com.ixtafen.quantum.mixcore.core.MixCoreX
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs a MixCore platform's ads through MixCoreX, the way the app runs MAX. */
object PlatformRun {

    /** A fresh MixCore of [platform] whose settings [settings] sets before initialize. */
    fun start(platform: Int, settings: (MixCoreGlobalSettings) -> Unit): MixCore {
        MixCoreRig.reset()
        MixCoreRig.Host.autoManager = true
        val core = MixCoreX.initialize(RuntimeEnvironment.getApplication(), platform, { settings(it.settings) }, null)
        core.settings.setAdsListener { MixCoreHelper.adjustTrackAdRevenue(it, "adtok") }
        MixCoreHelper.enableAdjustTrackAdRevenue("revtok")
        return core
    }

    /** Lets the main looper run what is due within ten seconds (loads, the SDK's load delay). */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))

    /** Banner shown and hidden, interstitial shown, reward shown; answers the Adjust calls made. */
    fun run(core: MixCore): List<String> {
        val activity = MixCoreRig.host().get()
        idle()
        val container = FrameLayout(activity)
        assertTrue(core.showBanner(activity, container, false) > 0)
        assertEquals(1, container.childCount)
        idle()
        core.hideBanner(activity)
        assertEquals(0, container.childCount)

        assertTrue(core.hasInterstitial(activity))
        val states = mutableListOf<Int>()
        core.showInterstitial(activity, false) { states += it.state }
        assertEquals(listOf(0, 2), states)

        assertTrue(core.hasRewardAd(activity))
        val codes = mutableListOf<Int>()
        var rewarded = false
        core.showRewardAd(activity, { rewarded = true }) { codes += it.code }
        assertTrue(rewarded)
        assertEquals(listOf(5, 0, 1), codes)

        val calls = Adjust.calls.toList()
        for (type in listOf("banner", "interstitial", "video")) {
            assertTrue(calls.toString(), calls.any { "trackEvent adtok" in it && "ad_adtype=$type" in it && "ad_event=1" in it })
            assertTrue(calls.toString(), calls.any { "trackEvent revtok" in it && "ad_adtype=$type" in it })
        }
        return calls
    }
}
