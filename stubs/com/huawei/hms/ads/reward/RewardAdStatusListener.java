// Stand-in for Huawei Ads' RewardAdStatusListener (the callbacks this stand-in makes).
package com.huawei.hms.ads.reward;

public class RewardAdStatusListener {
    public void onRewardAdOpened() {
    }

    public void onRewarded(Reward reward) {
    }

    public void onRewardAdClosed() {
    }

    public void onRewardAdFailedToShow(int errorCode) {
    }
}
