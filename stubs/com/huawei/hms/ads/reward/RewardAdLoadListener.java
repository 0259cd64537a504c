// Stand-in for Huawei Ads' RewardAdLoadListener (the callbacks this stand-in makes).
package com.huawei.hms.ads.reward;

public class RewardAdLoadListener {
    public void onRewardedLoaded() {
    }

    public void onRewardAdFailedToLoad(int errorCode) {
    }
}
