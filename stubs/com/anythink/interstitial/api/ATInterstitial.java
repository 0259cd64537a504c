// Stand-in for TopOn's interstitial: a load fills it on the main looper; a show displays and
// closes it.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public class ATInterstitial {
    private final String placementId;
    private ATInterstitialListener listener;
    private boolean ready;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        System.out.println("TopOn ATInterstitial load " + placementId);
        AdError.answerLoad(placementId, error -> {
            ready = error == null;
            if (listener == null) return;
            if (error == null) listener.onInterstitialAdLoaded();
            else listener.onInterstitialAdLoadFail(error);
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    /**
     * Nothing is drawn, and show and close fire at once; TopOn's interstitial closes only when the
     * user dismisses it.
     */
    public void show(Activity activity) {
        System.out.println("TopOn ATInterstitial show " + placementId + " ready=" + ready);
        if (!ready) return;
        ready = false;
        ATAdInfo info = new ATAdInfo(placementId);
        listener.onInterstitialAdShow(info);
        listener.onInterstitialAdClose(info);
    }
}
