// Stand-in for the Yifan SDK's ad listener (com.yifants, not served here): the callbacks its
// SDKAgent stand-in makes.
package com.yifants.ads;

import com.yifants.ads.model.AdBase;

public abstract class AdListener {
    public void onAdLoadSucceeded(AdBase ad) {
    }

    public void onAdShow(AdBase ad) {
    }

    public void onRewarded(AdBase ad) {
    }

    public void onAdClosed(AdBase ad) {
    }
}
