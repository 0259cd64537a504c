/*
 * Each test gets a core from MixCoreRig.fresh() and watches it from outside: through lists filled
 * by callbacks, the strings in Adjust.calls, captured System.out, or settings read back. Filters,
 * listeners and switches changed mid-test only affect the calls after them.
 */
package com.ixtafen.quantum.mixcore.core;

import static com.ixtafen.quantum.mixcore.core.MixCoreRig.fresh;
import static com.ixtafen.quantum.mixcore.core.MixCoreRig.host;
import static com.ixtafen.quantum.mixcore.core.MixCoreRig.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.adjust.sdk.Adjust;
import com.applovin.mediation.MaxAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixtafen.quantum.mixcore.core.MixCoreRig.Host;
import com.ixtafen.quantum.mixcore.core.filter.AdsFilterContext;
import com.ixtafen.quantum.mixcore.core.filter.MixCoreActionFilter;
import com.ixtafen.quantum.mixcore.core.filter.MixCoreFuncFilter;
import com.ixtafen.quantum.mixcore.core.listener.AdsListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MixCoreXTest {

    @Test
    public void configuresRoundTripUnderTheirKeyOnly() {
        Map<String, Object> settings = Map.of("BId", "b", "IInterval", 7, "Debug", true);
        byte[] data = MixCoreHelper.writeConfigures(settings, "MixCorea.b");
        // Copying into a HashMap compares contents only, whatever map type readConfigures returns;
        // the string, int and boolean all come back with their types.
        assertEquals(settings, new HashMap<>(MixCoreHelper.readConfigures(data, "MixCorea.b")));
        // A key differing only in its last character throws, so the key takes part in the
        // encoding.
        assertThrows(RuntimeException.class, () -> MixCoreHelper.readConfigures(data, "MixCorea.c"));
    }

    @Test
    public void lifecyclesRunByHandAndUmengOnlyOnceEnabled() throws Exception {
        MixCore core = fresh();
        List<String> steps = new ArrayList<>();
        core.getSettings().addLifecycle(new MixCoreLifecycle() {
            public void onCreate(MixCore core, Activity activity) { steps.add("create"); }
            public void onPause(MixCore core, Activity activity) { steps.add("pause"); }
            public void onResume(MixCore core, Activity activity) { steps.add("resume"); }
            public void onDestroy(MixCore core, Activity activity) { steps.add("destroy"); }
        });
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // stdout is captured to count the Umeng and SDKAgent lines printed during the lifecycle,
        // and the finally puts it back even if a step throws.
        System.setOut(new PrintStream(out, true));
        int umengAlone;
        try {
            ActivityController<Host> controller = host();
            umengAlone = count(out, "Umeng onResume Host");
            MixCoreHelper.enableUMengLifeCycle();
            // Umeng is enabled after the first resume, so only the resume in this chain can add an
            // Umeng line of its own.
            controller.pause().resume().pause().stop().destroy();
        } finally {
            System.setOut(stdout);
        }
        assertEquals(List.of("create", "resume", "pause", "resume", "pause", "destroy"), steps);
        assertEquals(List.of("Adjust onResume", "Adjust onPause", "Adjust onResume", "Adjust onPause"), Adjust.calls);
        // Whatever printed the line at the first resume prints it again at the second, and Umeng
        // adds one: with 1 at first the total is 1 + 1 + 1 = 3 = 2·1 + 1; with 0 it is just
        // Umeng's 1.
        assertEquals(2 * umengAlone + 1, count(out, "Umeng onResume Host"));
        assertTrue(out.toString().contains("SDKAgent onResume Host"));
    }

    private static int count(ByteArrayOutputStream out, String line) {
        // Limit -1 keeps trailing empty parts, so parts minus one is the match count even at the
        // end of the text: 'x A y A' split on 'A' gives 3 parts, 2 matches.
        return out.toString().split(line, -1).length - 1;
    }

    @Test
    public void filtersRunInSortOrderRefuseAndAreRemoved() throws Exception {
        MixCore core = fresh();
        Host activity = host().get();
        MixCoreGlobalSettings settings = core.getSettings();
        List<String> got = new ArrayList<>();
        MixCoreFuncFilter<AdsFilterContext, Boolean> late = f -> got.add("late " + f.getAdsType());
        // List.add returns true, so late, early and shown pass, while no returns its negation and
        // refuses.
        MixCoreFuncFilter<AdsFilterContext, Boolean> no = f -> !got.add("no");
        MixCoreActionFilter<AdsFilterContext> shown = f -> got.add("shown " + f.getAdsType() + (f.getContext() == activity));
        settings.addHasADsFilter(late, 5);
        settings.addHasADsFilter(f -> got.add("early " + f.getAdsType()), 1);
        settings.addShowADsFilter(shown, 0);
        assertTrue(core.hasInterstitial(activity));
        settings.addHasADsFilter(no, 3);
        // no refuses, so hasBanner is false and late, sorted after it at 5, is not asked.
        assertFalse(core.hasBanner(activity));
        settings.removeHasADsFilter(no);
        assertTrue(core.hasBanner(activity));
        core.showBanner(activity, new FrameLayout(activity), false);
        settings.removeShowADsFilter(shown);
        core.hideBanner(activity);
        core.showBanner(activity, new FrameLayout(activity), false);
        // Ad types show as numbers, 1 for the interstitial check and 0 for the banner; the second
        // showBanner records nothing because shown was removed before it.
        assertEquals(List.of("early 1", "late 1", "early 0", "no", "early 0", "late 0", "shown 0true"), got);
    }

    @Test
    public void revenueReachesAdjustAndTrackAdRevenueTakesStates0And4() throws Exception {
        MixCore core = fresh();
        Host activity = host().get();
        core.showBanner(activity, new FrameLayout(activity), false);
        idle();
        // No listener is set here, so this report comes from the Adjust revenue hook fresh()
        // enabled.
        assertTrue(Adjust.calls.contains("Adjust trackAdRevenue applovin_max_sdk 0.002 USD network=AppLovin"
                + " unit=YOUR_MAX_BANNER_ID placement=null"));
        Adjust.calls.clear();
        MaxAd ad = new MaxAd() {
            public double getRevenue() { return 0.5; }
            public String getNetworkName() { return "net"; }
            public String getAdUnitId() { return "unit"; }
            public String getPlacement() { return "home"; }
        };
        List<Boolean> sent = new ArrayList<>();
        // The list index is state + 1, so the true at index 1 is state 0 and the one at index 5 is
        // state 4.
        for (int state = -1; state <= 4; state++) {
            sent.add(MixCoreHelper.adjustTrackAdRevenue(new AdsListener.AdsInfo(core, MixCore.ADsType.REWARD_AD, state, "net", "unit", null, ad), null));
        }
        assertEquals(List.of(false, true, false, false, false, true), sent);
        // Only the two accepted states reach Adjust, the first with the MaxAd's revenue, network,
        // unit and placement.
        assertEquals(2, Adjust.calls.size());
        assertEquals("Adjust trackAdRevenue applovin_max_sdk 0.5 USD network=net unit=unit placement=home", Adjust.calls.get(0));
    }

    @Test
    public void adTypesDoNotFollowTheDeviceLocale() {
        Locale locale = Locale.getDefault();
        // Turkish lowercases 'I' to a dotless ı, so a name lowercased with the default locale
        // would not read 'interstitial'.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals("interstitial", MixCoreHelper.convertTypeToAdType(new AdsListener.AdsInfo(null, MixCore.ADsType.INTERSTITIAL, AdsListener.State.SHOW, "net", "unit", null, null)));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void onlineSwitchesApplyOnResumeAtMostOnceIn30Seconds() throws Exception {
        File server = File.createTempFile("remote", ".json");
        Files.writeString(server.toPath(), "{\"ew_video_switch\":\"0\",\"ew_interstitial_switch\":\"true\","
                + "\"ew_banner_switch\":\"false\",\"ew_interstitial_time_limited\":\"45\"}");
        // FirebaseRemoteConfig here takes its values from the file this property names; every
        // value is a string, even the flags and the number.
        System.setProperty("firebase.remoteconfig.file", server.getPath());
        try {
            FirebaseRemoteConfig.getInstance().fetchAndActivate();
            MixCore core = fresh();
            ActivityController<Host> controller = host();
            MixCoreGlobalSettings s = core.getSettings();
            // The remote values are already in force after fresh() and host(): '0' reads as false
            // and 45 replaces the asset interval of 30.
            assertEquals("false true false 45", s.isEnableReward() + " " + s.isEnableInterstitial() + " "
                    + s.isEnableBanner() + " " + s.getInterstitialInterval());
            assertFalse(core.hasRewardAd(controller.get()));
            s.setEnableReward(true);
            controller.pause().resume();
            assertTrue(s.isEnableReward());
            var last = MixCoreRig.field(core.getClass(), "lastUpdateOnlineParams");
            // Moving lastUpdateOnlineParams back 30 000 ms makes the next resume due, and the
            // remote '0' turns the reward off again.
            last.set(core, (long) last.get(core) - 30_000);
            controller.pause().resume();
            assertFalse(s.isEnableReward());
        } finally {
            Files.writeString(server.toPath(), "{}");
            FirebaseRemoteConfig.getInstance().fetchAndActivate();
            System.clearProperty("firebase.remoteconfig.file");
            server.delete();
        }
    }
}
