/*
 * Reports ad activity to Adjust as custom events under an event token the caller supplies. The
 * boolean method sends one event for a shown or clicked ad, built from its AdsInfo fields, and
 * returns whether it sent anything. The factory returns a RevenueListener that copies every entry
 * of the ad's other map into an event as callback parameters.
 */
package com.ixtafen.quantum.mixcore.core;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.ixtafen.quantum.mixcore.core.listener.AdsListener;
import com.ixtafen.quantum.mixcore.core.listener.RevenueListener;

import java.util.Map;

final class InternalHelperForHuawei {

    private InternalHelperForHuawei() {
        throw new AssertionError("Don't instance.");
    }

    public static boolean adjustTrackAdRevenue(final AdsListener.AdsInfo ad, final String adjustToken) {
        // Only the SHOW and CLICKED states produce an event; any other state returns false without
        // calling Adjust.
        if (ad.state == AdsListener.State.CLICKED || ad.state == AdsListener.State.SHOW) {
            String adType = MixCoreHelper.convertTypeToAdType(ad);
            final AdjustEvent adjustEvent = new AdjustEvent(adjustToken);
            adjustEvent.addCallbackParameter("ad_pid", ad.adId);
            adjustEvent.addCallbackParameter("ad_adtype", adType);
            adjustEvent.addCallbackParameter("ad_adnet", ad.name);
            // ad_event is 1 for a show and 2 for a click.
            adjustEvent.addCallbackParameter("ad_event", ad.state == AdsListener.State.SHOW ? "1" : "2");
            // Unix time in seconds narrowed to int; for example 1,700,000,000,123 ms becomes
            // 1700000000.
            adjustEvent.addCallbackParameter("ad_date", "" + (int) (System.currentTimeMillis() / 1000L));
            Adjust.trackEvent(adjustEvent);
            return true;
        }
        return false;
    }

    public static RevenueListener adjustTrackAdRevenue(final String adjustToken) {
        return ad -> {
            AdjustEvent adjustEvent = new AdjustEvent(adjustToken);
            for (Map.Entry<String, Object> entry : ad.other.entrySet()) {
                // Each value is stringified with toString, so a null value in the map throws
                // NullPointerException.
                adjustEvent.addCallbackParameter(entry.getKey(), entry.getValue().toString());
            }
            Adjust.trackEvent(adjustEvent);
        };
    }

}
