// Stand-in for Huawei Ads' InterstitialAd: a load fills it on the main looper; a show opens and
// closes it.
package com.huawei.hms.ads;

import android.app.Activity;
import android.content.Context;

public class InterstitialAd {
    private String adId;
    private AdListener listener = new AdListener();
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdParam param) {
        System.out.println("Huawei InterstitialAd loadAd " + adId);
        param.answer(adId, code -> {
            loaded = code == 0;
            if (loaded) listener.onAdLoaded();
            else listener.onAdFailed(code);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity) {
        System.out.println("Huawei InterstitialAd show " + adId + " loaded=" + loaded);
        if (!loaded) return;
        loaded = false;
        listener.onAdOpened();
        // Opens and closes at once with nothing on screen, where Huawei's interstitial stays up
        // until the user dismisses it.
        listener.onAdClosed();
    }
}
