package com.ixtafen.quantum.mixcore.huawei

import android.app.Application
import android.widget.FrameLayout
import com.huawei.hms.ads.banner.BannerView
import com.ixtafen.quantum.mixcore.core.MixCoreInvokeId
import com.ixtafen.quantum.mixcore.sdk.HostActivity
import com.ixtafen.quantum.mixcore.sdk.PlatformRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MixCoreHuaweiImplTest {
    @After
    fun tearDown() = PlatformRun.reset()

    private val ids = mapOf("BId" to "b1", "IId" to "i1", "RId" to "r1", "DBId" to "db", "DIId" to "di", "DRId" to "dr")

    @Test
    fun huaweiAdsRunAndReachAdjust() {
        val core = PlatformRun.start(2) { it.loadSettings(ids + ("UDAId" to false), true) }
        val calls = PlatformRun.run(core)
        assertTrue(calls.toString(), calls.any { "revtok" in it && "ad_pid=r1" in it && "ad_adnet=huawei" in it })
    }

    @Test
    fun debugIdsServeUntilUDAIdIsOff() {
        val core = PlatformRun.start(2) { it.loadSettings(ids, true) }
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val container = FrameLayout(activity)
        core.showBanner(activity, container, false)
        assertEquals("db", (container.getChildAt(0) as BannerView).adId)
        core.hideBanner(activity)
        core.settings.invokeSet(MixCoreInvokeId.HUAWEI_USE_DEBUG_ADS_ID, false)
        core.showBanner(activity, container, false)
        assertEquals("b1", (container.getChildAt(0) as BannerView).adId)
    }
}
