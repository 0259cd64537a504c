// Stand-in for Huawei Ads' RewardAd: a load fills it on the main looper; a show opens it, grants
// one reward and closes it, or fails to show (error 1) when nothing is loaded.
package com.huawei.hms.ads.reward;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.ads.AdParam;

public class RewardAd {
    private final String adId;
    private boolean loaded;

    public RewardAd(Context context, String adId) {
        this.adId = adId;
    }

    public void loadAd(AdParam param, RewardAdLoadListener listener) {
        System.out.println("Huawei RewardAd loadAd " + adId);
        param.answer(adId, code -> {
            loaded = code == 0;
            if (loaded) listener.onRewardedLoaded();
            else listener.onRewardAdFailedToLoad(code);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardAdStatusListener listener) {
        System.out.println("Huawei RewardAd show " + adId + " loaded=" + loaded);
        if (!loaded) {
            listener.onRewardAdFailedToShow(1);
            return;
        }
        loaded = false;
        listener.onRewardAdOpened();
        listener.onRewarded(new Reward());
        listener.onRewardAdClosed();
    }
}
