// Stand-in for AppLovin MAX's MaxRewardedAd (not served here): one instance per unit id; see StandInAd.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final StandInAd ad;

    private MaxRewardedAd(String adUnitId) {
        ad = new StandInAd("MaxRewardedAd", adUnitId);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd instance = instances.get(adUnitId);
        if (instance == null) {
            instance = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, instance);
        }
        return instance;
    }

    public static void updateActivity(Activity activity) {
        // The stand-in draws no ad, so it keeps no activity to show it in.
    }

    public void setListener(MaxRewardedAdListener listener) {
        ad.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        ad.revenueListener = listener;
    }

    public void loadAd() {
        ad.loadAd();
    }

    public boolean isReady() {
        return ad.isReady();
    }

    public void showAd() {
        ad.showAd(null);
    }
}
