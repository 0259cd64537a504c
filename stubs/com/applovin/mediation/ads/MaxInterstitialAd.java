// Stand-in for AppLovin MAX's MaxInterstitialAd (not served here): see StandInAd.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxInterstitialAd {
    private final StandInAd ad;

    /**
     * The activity is ignored here; MAX keeps it to show the interstitial in.
     */
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        ad = new StandInAd("MaxInterstitialAd", adUnitId);
    }

    public void setListener(MaxAdListener listener) {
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

    public void destroy() {
        ad.destroy();
    }
}
