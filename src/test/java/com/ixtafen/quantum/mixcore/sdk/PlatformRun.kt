package com.ixtafen.quantum.mixcore.sdk

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.widget.FrameLayout
import com.adjust.sdk.Adjust
import com.ixtafen.quantum.mixcore.core.MixCore
import com.ixtafen.quantum.mixcore.core.MixCoreGlobalSettings
import com.ixtafen.quantum.mixcore.core.MixCoreHelper
import com.ixtafen.quantum.mixcore.core.MixCoreInstallSettings
import com.ixtafen.quantum.mixcore.core.MixCoreX
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** An activity that installs MixCore as MainActivity does, with the auto manager and a reward preload. */
class HostActivity : Activity() {
    override fun attachBaseContext(newBase: Context) = super.attachBaseContext(MixCoreX.current().install(
        newBase, this, MixCoreInstallSettings.Builder().setLoadRewardAd(true).create()))
}

/** The platform jobs through MixCoreX, as the app runs them on MAX. */
object PlatformRun {

    /** Forgets the current MixCore and its Adjust revenue listener, so the next start makes new ones. */
    fun reset() = listOf(MixCoreX::class.java to "sCurrent", MixCoreHelper::class.java to "sRevenueListener").forEach { (type, name) ->
        type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
    }

    /** A fresh MixCore of [platform] whose settings [settings] sets before initialize. */
    fun start(platform: Int, settings: (MixCoreGlobalSettings) -> Unit): MixCore {
        reset()
        Adjust.calls.clear()
        val core = MixCoreX.initialize(RuntimeEnvironment.getApplication(), platform, { settings(it.settings) }, null)
        core.settings.setAdsListener { MixCoreHelper.adjustTrackAdRevenue(it, "adtok") }
        MixCoreHelper.enableAdjustTrackAdRevenue("revtok")
        return core
    }

    /** Lets the main looper run what is due within ten seconds (loads, the SDK's load delay). */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))

    /** Banner shown and hidden, interstitial shown, reward shown; answers the Adjust calls made. */
    fun run(core: MixCore): List<String> {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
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
