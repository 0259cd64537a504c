// Stand-in for AppLovin's AppLovinSdk (AppLovin MAX, not served here): prints the set-up calls and
// holds the settings of the ad stand-ins (failures, network, revenue, load time).
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    /** Non-zero: every load fails with this MaxError code (204 no fill, others an error). */
    public static volatile int loadErrorCode = 0;
    /** Non-zero: every show fails to display with this MaxError code. */
    public static volatile int displayErrorCode = 0;
    /** True: a rewarded show closes before it rewards. */
    public static volatile boolean rewardAfterHidden = false;
    /** The network name a loaded ad carries. */
    public static volatile String networkName = "AppLovin";
    /** The revenue in USD a shown ad pays. */
    public static volatile double revenue = 0.002;
    /** How long a load takes on the main looper, in ms. */
    public static volatile long loadMillis = 100;

    private static AppLovinSdk sInstance;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (sInstance == null) sInstance = new AppLovinSdk();
        return sInstance;
    }

    public void setMediationProvider(String mediationProvider) {
        System.out.println("AppLovin setMediationProvider " + mediationProvider);
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        System.out.println("AppLovin initializeSdk " + context.getPackageName());
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }
}
