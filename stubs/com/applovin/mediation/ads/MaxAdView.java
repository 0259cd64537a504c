// Stand-in for AppLovin MAX's MaxAdView (not served here): a banner view; a loaded banner shows and
// pays its revenue at once. See StandInAd.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final StandInAd ad;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        ad = new StandInAd("MaxAdView", adUnitId);
        ad.paysOnLoad = true;
    }

    public void setListener(MaxAdViewAdListener listener) {
        ad.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        ad.revenueListener = listener;
    }

    public void loadAd() {
        ad.loadAd();
    }

    public void destroy() {
        ad.destroy();
    }
}
