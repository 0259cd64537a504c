/*
 * fresh() clears static state through reset() and then makes the same start-up calls as the
 * application, so every test gets its own current core with the Adjust and analytics hooks on.
 * reset() writes private statics through field() and puts the AppLovin error switches and the
 * recorded Adjust calls back, so one test's settings can't leak into the next. host() builds and
 * sets up a Host and then runs idle(), so the first loads have finished when it returns.
 */
package com.ixtafen.quantum.mixcore.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/**
 * A new MixCore made by the App's own MixCore calls, and an activity that installs it as
 * MainActivity does (by hand, or through the auto manager).
 */
public final class MixCoreRig {

    /**
     * Call before host(): Host reads MixCoreX.current() in attachBaseContext, and reset() has just
     * set sCurrent to null.
     */
    public static MixCore fresh() throws Exception {
        reset();
        // As App.onCreate
        MixCoreX.initializeFromAssets(RuntimeEnvironment.getApplication());
        MixCoreHelper.enableEwAnalyticsSDKLifeCycle();
        MixCoreHelper.enableAdjustTrackAdRevenue("YOUR_ADJUST_EVENT_TOKEN");
        MixCoreHelper.enableAdjustLifeCycle();
        return MixCoreX.current();
    }

    /** Forgets the current MixCore, its listeners and the ad stand-ins' state, so the next start makes new ones. */
    public static void reset() throws Exception {
        field(MixCoreX.class, "sCurrent").set(null, null);
        field(MixCoreHelper.class, "sRevenueListener").set(null, null);
        UMengAndAdjustLifeCycle.sInstance = null;
        EwAnalyticsSDKLifeCycle.sEnable = false;
        ((Map<?, ?>) field(MaxRewardedAd.class, "instances").get(null)).clear();
        AppLovinSdk.loadErrorCode = 0;
        AppLovinSdk.displayErrorCode = 0;
        AppLovinSdk.rewardAfterHidden = false;
        Adjust.calls.clear();
        // autoManager is static, so without this a test that turns it on would put every later
        // Host on the auto manager.
        Host.autoManager = false;
    }

    public static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Lets the ad stand-in finish its loads and shows. */
    public static void idle() {
        // Moves the clock forward by exactly one loadMillis, so work posted further ahead stays
        // queued until the next call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppLovinSdk.loadMillis));
    }

    public static ActivityController<Host> host() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        idle();
        return controller;
    }

    public static class Host extends Activity {
        public static boolean autoManager;

        @Override
        protected void attachBaseContext(Context newBase) {
            MixCoreInstallSettings settings = new MixCoreInstallSettings.Builder()
                    .setLoadRewardAd(true)
                    .setLoadInterstitial(true)
                    .setAutoManager(autoManager)
                    .setBannerStrongReference(true)
                    .create();
            // The activity is built on the context install() returns, which is why this runs in
            // attachBaseContext, before onCreate.
            super.attachBaseContext(MixCoreX.current().install(newBase, this, settings));
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // With autoManager on, these four forwards are skipped and the core follows the
            // activity through the auto manager.
            if (!autoManager) MixCoreX.current().onCreate(this);
        }

        @Override
        protected void onResume() {
            super.onResume();
            if (!autoManager) MixCoreX.current().onResume(this);
        }

        @Override
        protected void onPause() {
            super.onPause();
            if (!autoManager) MixCoreX.current().onPause(this);
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            if (!autoManager) MixCoreX.current().onDestroy(this);
        }
    }
}
