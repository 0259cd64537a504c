// Stand-in for TopOn's rewarded video: a load fills it on the main looper; a show plays it, rewards
// and closes.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {
    private final String placementId;
    private ATRewardVideoListener listener;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        System.out.println("TopOn ATRewardVideoAd load " + placementId);
        AdError.answerLoad(placementId, error -> {
            ready = error == null;
            if (listener == null) return;
            if (error == null) listener.onRewardedVideoAdLoaded();
            else listener.onRewardedVideoAdFailed(error);
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    /**
     * No video plays: start, reward and close fire at once; TopOn rewards and closes only after
     * playback and dismissal.
     */
    public void show(Activity activity) {
        System.out.println("TopOn ATRewardVideoAd show " + placementId + " ready=" + ready);
        if (!ready) return;
        ready = false;
        ATAdInfo info = new ATAdInfo(placementId);
        listener.onRewardedVideoAdPlayStart(info);
        listener.onReward(info);
        listener.onRewardedVideoAdClosed(info);
    }
}
