package com.ixtafen.quantum.mixcore.core;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAd;
import com.ixtafen.quantum.mixcore.core.listener.AdsListener;
import com.ixtafen.quantum.mixcore.core.listener.RevenueListener;

final class InternalHelperForMax {

    private InternalHelperForMax() {
        throw new AssertionError("Don't instance.");
    }

    /**
     * 使用Adjust平台，记录广告收入
     */
    public static boolean adjustTrackAdRevenue(final AdsListener.AdsInfo ad) {
        // Reports only for state 0 or 4 and only when the native object is a MaxAd; revenue is
        // always labelled USD.
        if (ad.state == 4 || ad.state == 0) {
            if (ad.nativeObj instanceof MaxAd) {
                MaxAd maxAd = (MaxAd) ad.nativeObj;
                AdjustAdRevenue interstitialAdRevenue = new AdjustAdRevenue("applovin_max_sdk");
                interstitialAdRevenue.setRevenue(maxAd.getRevenue(), "USD");
                interstitialAdRevenue.setAdRevenueNetwork(maxAd.getNetworkName());
                interstitialAdRevenue.setAdRevenueUnit(maxAd.getAdUnitId());
                interstitialAdRevenue.setAdRevenuePlacement(maxAd.getPlacement());
                Adjust.trackAdRevenue(interstitialAdRevenue);
                return true;
            }
        }
        return false;
    }

    /**
     * 使用Adjust平台，记录广告收入
     */
    public static RevenueListener adjustTrackAdRevenue() {
        // Unlike the method above, no state filter: every revenue callback carrying a MaxAd is
        // reported.
        return ad -> {
            if (ad.nativeObj instanceof MaxAd) {
                // The type check is on nativeObj but the cast is on covert(), so covert() must
                // return the MaxAd for this cast to succeed.
                MaxAd maxAd = (MaxAd) ad.covert();
                AdjustAdRevenue interstitialAdRevenue = new AdjustAdRevenue("applovin_max_sdk");
                interstitialAdRevenue.setRevenue(maxAd.getRevenue(), "USD");
                interstitialAdRevenue.setAdRevenueNetwork(maxAd.getNetworkName());
                interstitialAdRevenue.setAdRevenueUnit(maxAd.getAdUnitId());
                interstitialAdRevenue.setAdRevenuePlacement(maxAd.getPlacement());
                Adjust.trackAdRevenue(interstitialAdRevenue);
            }
        };
    }

}
