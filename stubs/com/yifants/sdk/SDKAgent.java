// Stand-in for the Yifan SDK's SDKAgent (com.yifants, not served here): prints events, user properties and lifecycle.
package com.yifants.sdk;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

public class SDKAgent {
    // The Yifan server's online params, as a test or run sets them.
    private static final Map<String, String> onlineParams = new java.util.concurrent.ConcurrentHashMap<>();

    /** Sets one online param as the server would answer it; null removes it. */
    public static void setOnlineParam(String key, String value) {
        if (value == null) onlineParams.remove(key); else onlineParams.put(key, value);
    }

    /**
     * Answers only what setOnlineParam put in, where Yifan's SDK answers the params its server
     * sent.
     */
    public static String getOnlineParam(String key) {
        String value = onlineParams.get(key);
        System.out.println("SDKAgent getOnlineParam " + key + "=" + value);
        return value;
    }

    public static void onEvent(Context context, String event, Map<String, Object> params) {
        System.out.println("SDKAgent onEvent " + event + " " + new TreeMap<>(params));
    }

    public static void setUserProperty(Context context, String name, String value) {
        System.out.println("SDKAgent setUserProperty " + name + "=" + value);
    }

    public static void onCreate(Activity activity) {
        System.out.println("SDKAgent onCreate " + activity.getClass().getSimpleName());
    }

    public static void onResume(Activity activity) {
        System.out.println("SDKAgent onResume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        System.out.println("SDKAgent onPause " + activity.getClass().getSimpleName());
    }

    public static void onDestroy(Activity activity) {
        System.out.println("SDKAgent onDestroy " + activity.getClass().getSimpleName());
    }

    // Ads (MixCore's SDK platform). An ad of a type loads on the main looper, after the delay load
    // time, when it is first asked for; a show displays it (a video also rewards) and closes it.
    private static com.yifants.ads.AdListener adListener = new com.yifants.ads.AdListener() {};
    private static int delayLoadAdsTime;
    private static final Map<String, Boolean> adLoaded = new java.util.HashMap<>();
    private static final Map<Activity, android.view.View> banners = new java.util.WeakHashMap<>();

    public static void setAdListener(com.yifants.ads.AdListener listener) {
        adListener = listener;
        System.out.println("SDKAgent setAdListener");
    }

    public static void setHomeShowInterstitial(boolean enable) {
        System.out.println("SDKAgent setHomeShowInterstitial " + enable);
    }

    public static void setTransparentNavBar(boolean enable) {
        System.out.println("SDKAgent setTransparentNavBar " + enable);
    }

    public static void setVersionCheckEnable(boolean enable) {
        System.out.println("SDKAgent setVersionCheckEnable " + enable);
    }

    public static void setShowPolicy(String policy) {
        System.out.println("SDKAgent setShowPolicy " + policy);
    }

    public static void setDelayLoadAdsTime(int seconds) {
        delayLoadAdsTime = seconds;
        System.out.println("SDKAgent setDelayLoadAdsTime " + seconds);
    }

    public static boolean hasInterstitial(String page) {
        return hasAd("interstitial", page);
    }

    public static boolean hasVideo(String page) {
        return hasAd("video", page);
    }

    public static void showInterstitial(String page) {
        showAd("interstitial", page);
    }

    public static void showVideo(String page) {
        showAd("video", page);
    }

    /** Adds a 50 dp banner to the container unless the activity shows one already. */
    public static void showBanner(Activity activity, android.view.ViewGroup container) {
        System.out.println("SDKAgent showBanner " + activity.getClass().getSimpleName());
        if (banners.containsKey(activity)) return;
        // A plain teal view takes the place of the banner ad, and no ad network is asked for one.
        android.view.View banner = new android.view.View(activity);
        banner.setBackgroundColor(android.graphics.Color.rgb(0, 150, 136));
        container.addView(banner, android.view.ViewGroup.LayoutParams.MATCH_PARENT, Math.round(50 * activity.getResources().getDisplayMetrics().density));
        banners.put(activity, banner);
        com.yifants.ads.model.AdBase ad = new com.yifants.ads.model.AdBase("banner", activity.getClass().getSimpleName());
        adListener.onAdLoadSucceeded(ad);
        adListener.onAdShow(ad);
    }

    public static void hideBanner(Activity activity) {
        System.out.println("SDKAgent hideBanner " + activity.getClass().getSimpleName());
        android.view.View banner = banners.remove(activity);
        if (banner != null && banner.getParent() != null) ((android.view.ViewGroup) banner.getParent()).removeView(banner);
    }

    private static boolean hasAd(String type, String page) {
        Boolean loaded = adLoaded.get(type);
        System.out.println("SDKAgent has " + type + " " + page + " " + Boolean.TRUE.equals(loaded));
        if (loaded == null) {
            adLoaded.put(type, false);
            new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
                adLoaded.put(type, true);
                adListener.onAdLoadSucceeded(new com.yifants.ads.model.AdBase(type, page));
            }, delayLoadAdsTime * 1000L);
        }
        return Boolean.TRUE.equals(loaded);
    }

    private static void showAd(String type, String page) {
        System.out.println("SDKAgent show " + type + " " + page);
        if (!Boolean.TRUE.equals(adLoaded.get(type))) return;
        adLoaded.remove(type);
        com.yifants.ads.model.AdBase ad = new com.yifants.ads.model.AdBase(type, page);
        adListener.onAdShow(ad);
        if (type.equals("video")) adListener.onRewarded(ad);
        adListener.onAdClosed(ad);
    }
}
