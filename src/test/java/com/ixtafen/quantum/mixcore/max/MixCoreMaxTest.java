/*
 * Each test starts a MAX core through MixCoreRig and drives ads whose loads and shows complete
 * only as idle() moves the main looper. Listener states and codes are gathered into lists and
 * checked in order at the end. Failures come from AppLovinSdk's static loadErrorCode,
 * displayErrorCode and rewardAfterHidden, which reset() puts back for the next test.
 */
package com.ixtafen.quantum.mixcore.max;

import static com.ixtafen.quantum.mixcore.core.MixCoreRig.field;
import static com.ixtafen.quantum.mixcore.core.MixCoreRig.fresh;
import static com.ixtafen.quantum.mixcore.core.MixCoreRig.host;
import static com.ixtafen.quantum.mixcore.core.MixCoreRig.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import com.adjust.sdk.Adjust;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.ixtafen.quantum.mixcore.core.MixCore;
import com.ixtafen.quantum.mixcore.core.MixCoreInvokeId;
import com.ixtafen.quantum.mixcore.core.MixCoreRig.Host;
import com.ixtafen.quantum.mixcore.core.MixCoreX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MixCoreMaxTest {

    @Test
    public void initializeFromAssetsReadsPlatformThenSettingsAroundInitialize() throws Exception {
        fresh();
        // fresh() already made a core; clearing sCurrent lets initializeFromAssets build again so
        // both callbacks run.
        field(MixCoreX.class, "sCurrent").set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        List<String> seen = new ArrayList<>();
        MixCore core = MixCoreX.initializeFromAssets(app, mix -> {
            var s = (MixCoreGlobalSettingsForMax) mix.getSettings();
            seen.add(mix.currentPlatform() + " " + s.currentBannerId() + " " + s.currentInterstitialId() + " "
                    + s.currentRewardId() + " lazy=" + s.isLazyInitialize() + " " + s.getInterstitialInterval() + " "
                    + s.isEnableOnlineParams() + s.getOnlineParamsMode() + s.isEnableOnlineParameterControl()
                    + s.isEnableCheckCtrl() + s.isDebug());
        }, mix -> seen.add("after"));
        // The first callback sees the asset settings loaded; 'true1truetruefalse' is five values
        // glued together, online params on, mode 1, parameter control on, check control on, debug
        // off, as MixCoreConfigsMaker writes them.
        assertEquals(List.of("3 YOUR_MAX_BANNER_ID YOUR_MAX_INTERSTITIAL_ID YOUR_MAX_REWARD_ID lazy=false 30 true1truetruefalse",
                "after"), seen);
        assertSame(core, MixCoreX.initializeFromAssets(app));
    }

    @Test
    public void autoManagerDrivesTheLifecycleFromTheActivity() throws Exception {
        MixCore core = fresh();
        Host.autoManager = true;
        ActivityController<Host> controller = host();
        // The core keeps its MAX implementation in a private field; contexts holds one entry while
        // the Host lives and none once it is destroyed.
        MixCoreMaxImpl impl = (MixCoreMaxImpl) field(core.getClass(), "delegate").get(core);
        assertEquals(1, impl.contexts.size());
        assertTrue(core.hasInterstitial(controller.get()));
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy(); // not the host: no calls
        controller.pause().stop().destroy();
        // One resume and one pause reach Adjust although the Host skips its own forwarding, and
        // the other activity adds none.
        assertEquals(List.of("Adjust onResume", "Adjust onPause"), Adjust.calls);
        assertEquals(0, impl.contexts.size());
    }

    @Test
    public void bannerShowsOnceWithItsHeightThenHides() throws Exception {
        MixCore core = fresh();
        Host activity = host().get();
        FrameLayout box = new FrameLayout(activity);
        List<Integer> states = new ArrayList<>();
        // The height comes back at once, before idle(), as 50 dp in pixels; a second call on the
        // same box returns it again without adding a second view.
        int height = core.showBanner(activity, box, false, info -> states.add(info.state));
        assertEquals(AppLovinSdkUtils.dpToPx(activity, 50), height);
        assertEquals(height, core.showBanner(activity, box, false));
        assertEquals(1, box.getChildCount());
        idle();
        // Only the first call had a listener, and it gets state 1 once the load has run.
        assertEquals(List.of(1), states);
        assertEquals(height, core.getBannerHeight(activity));
        assertTrue(core.hasBanner(activity));
        core.hideBanner(activity);
        assertEquals(0, box.getChildCount());
    }

    @Test
    public void interstitialKeepsItsIntervalAndTellsTheCallsListener() throws Exception {
        MixCore core = fresh();
        Host activity = host().get();
        List<Integer> states = new ArrayList<>();
        assertTrue(core.hasInterstitial(activity));
        core.showInterstitial(activity, false, info -> states.add(info.state));
        idle();
        assertTrue(core.hasInterstitial(activity));
        // Within the 30-second interval this show does nothing, so no state of 10 or above
        // appears.
        core.showInterstitial(activity, false, info -> states.add(10 + info.state));
        idle();
        core.showInterstitial(activity, true, info -> states.add(20 + info.state));
        idle();
        // Each listener adds its own offset to the state: 0 and 2 from the first show, none from
        // the second, 20 and 22 from the third, which passed true and showed inside the interval.
        assertEquals(List.of(0, 2, 20, 22), states);
    }

    @Test
    public void rewardAnswersRewardAndCloseInEitherOrderAndDisplayFailure() throws Exception {
        MixCore core = fresh();
        Host activity = host().get();
        List<String> got = new ArrayList<>();
        assertTrue(core.hasRewardAd(activity));
        core.showRewardAd(activity, r -> got.add("reward " + r.getAdsName()), r -> got.add("" + r.getCode()));
        idle();
        // Stays on for the third show too; reset() clears it for later tests.
        AppLovinSdk.rewardAfterHidden = true;
        core.showRewardAd(activity, r -> got.add("reward"), r -> got.add("" + r.getCode()));
        idle();
        AppLovinSdk.displayErrorCode = -1;
        core.showRewardAd(activity, r -> got.add("reward"), r -> got.add("" + r.getCode()));
        idle();
        // First show: 5, reward, 0, 1. With the reward after hiding: 5, 1, reward, 0, still one
        // reward and one 0. A display error gives only 3 and no reward.
        assertEquals(List.of("5", "reward AppLovin", "0", "1", "5", "1", "reward", "0", "3"), got);
    }

    @Test
    public void requestRewardAdAnswersOnceAtOnceOrOnLoadUnlessDisposedOrCleaned() throws Exception {
        MixCore core = fresh();
        // Built without host(), so no idle() has run and the first reward ad is still loading when
        // A and B register.
        Host activity = Robolectric.buildActivity(Host.class).setup().get();
        List<String> got = new ArrayList<>();
        core.requestRewardAd(activity, (context, loaded) -> got.add("A " + loaded));
        core.requestRewardAd(activity, (context, loaded) -> got.add("B " + loaded)).dispose();
        idle();
        // The ad is already loaded, so C answers true at once.
        core.requestRewardAd(activity, (context, loaded) -> got.add("C " + loaded));
        AppLovinSdk.loadErrorCode = 204;
        core.showRewardAd(activity, r -> { });
        // Runs only what is due now, without moving the clock as MixCoreRig.idle() does.
        shadowOf(Looper.getMainLooper()).idle();
        core.requestRewardAd(activity, (context, loaded) -> got.add("D " + loaded));
        // D is dropped before any answer; E, added after, is left when the load failing with 204
        // ends, and gets false.
        core.cleanAllRequestRewardAdObservers(activity);
        core.requestRewardAd(activity, (context, loaded) -> got.add("E " + loaded));
        idle();
        assertEquals(List.of("A true", "C true", "E false"), got);
    }

    @Test
    public void invokeSetSetsMaxIdsAndRefusesBadIds() throws Exception {
        var settings = (MixCoreGlobalSettingsForMax) fresh().getSettings();
        settings.invokeSet(MixCoreInvokeId.MAX_BANNER_ID, "b2");
        settings.invokeSet(MixCoreInvokeId.MAX_INTERSTITIAL_ID, "i2");
        settings.invokeSet(MixCoreInvokeId.MAX_REWARD_ID, "r2");
        settings.invokeSet(MixCoreInvokeId.MAX_LAZY_INITIALIZE, true);
        assertEquals("b2 i2 r2 true", settings.currentBannerId() + " " + settings.currentInterstitialId() + " "
                + settings.currentRewardId() + " " + settings.isLazyInitialize());
        // An unknown id throws, as does a known id given no value.
        assertThrows(IllegalStateException.class, () -> settings.invokeSet(100000, "x"));
        assertThrows(IllegalStateException.class, () -> settings.invokeSet(MixCoreInvokeId.MAX_BANNER_ID));
    }
}
