/*
 * Turns AppLovin MAX ad data into Adjust ad-revenue records with source applovin_max_sdk and
 * revenue in USD. The boolean method reports only shown or clicked ads whose native object is a
 * MaxAd and returns whether it reported. The factory returns a RevenueListener that applies the
 * same mapping to each ad it receives, with no state check.
 */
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
        if (ad.state == AdsListener.State.CLICKED || ad.state == AdsListener.State.SHOW) {
            // The instanceof test also rejects a null native object, so ads from other networks
            // return false.
            if (ad.nativeObj instanceof MaxAd) {
                MaxAd maxAd = (MaxAd) ad.nativeObj;
                AdjustAdRevenue adRevenue = new AdjustAdRevenue("applovin_max_sdk");
                // MaxAd revenue is passed unchanged, with the currency fixed to USD.
                adRevenue.setRevenue(maxAd.getRevenue(), "USD");
                adRevenue.setAdRevenueNetwork(maxAd.getNetworkName());
                adRevenue.setAdRevenueUnit(maxAd.getAdUnitId());
                adRevenue.setAdRevenuePlacement(maxAd.getPlacement());
                Adjust.trackAdRevenue(adRevenue);
                return true;
            }
        }
        return false;
    }

    /**
     * 使用Adjust平台，记录广告收入
     */
    public static RevenueListener adjustTrackAdRevenue() {
        return ad -> {
            // Ads whose native object is not a MaxAd are skipped with no report.
            if (ad.nativeObj instanceof MaxAd) {
                MaxAd maxAd = ad.covert();
                AdjustAdRevenue adRevenue = new AdjustAdRevenue("applovin_max_sdk");
                adRevenue.setRevenue(maxAd.getRevenue(), "USD");
                adRevenue.setAdRevenueNetwork(maxAd.getNetworkName());
                adRevenue.setAdRevenueUnit(maxAd.getAdUnitId());
                adRevenue.setAdRevenuePlacement(maxAd.getPlacement());
                Adjust.trackAdRevenue(adRevenue);
            }
        };
    }

}
