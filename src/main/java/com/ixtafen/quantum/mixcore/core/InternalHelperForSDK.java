/*
 * Reports AdBase ads to Adjust as custom events under an event token the caller supplies. The
 * boolean method acts only for shown or clicked ads whose native object is an AdBase. It copies
 * the id, type, network name and page, plus the optional eCPM extras, and returns whether an event
 * was sent. The factory returns a RevenueListener that instead forwards every entry of the ad's
 * other map as a callback parameter.
 */
package com.ixtafen.quantum.mixcore.core;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.ixtafen.quantum.mixcore.core.listener.AdsListener;
import com.ixtafen.quantum.mixcore.core.listener.RevenueListener;
import com.yifants.ads.model.AdBase;

import java.util.Map;

final class InternalHelperForSDK {

    private InternalHelperForSDK() {
        throw new AssertionError("Don't instance.");
    }

    public static boolean adjustTrackAdRevenue(final AdsListener.AdsInfo ad, final String adjustToken) {
        Object nativeObj = ad.nativeObj;
        if (ad.state == AdsListener.State.CLICKED || ad.state == AdsListener.State.SHOW) {
            // A null or non-AdBase native object returns false even for a shown or clicked ad.
            if (nativeObj instanceof AdBase) {
                AdBase adBase = (AdBase) nativeObj;
                AdjustEvent adjustEvent = new AdjustEvent(adjustToken);
                adjustEvent.addCallbackParameter("ad_pid", adBase.adId);
                adjustEvent.addCallbackParameter("ad_adtype", adBase.type);
                adjustEvent.addCallbackParameter("ad_adnet", adBase.name);
                adjustEvent.addCallbackParameter("ad_page", adBase.page);
                // ad_event is 1 for a show and 2 for a click; ad_date below is seconds since the
                // epoch, cast to int.
                adjustEvent.addCallbackParameter("ad_event", ad.state == AdsListener.State.SHOW ? "1" : "2");
                adjustEvent.addCallbackParameter("ad_date", "" + (int) (System.currentTimeMillis() / 1000L));
                // Extras are added only when present, so an event may lack ecpm or enc_ecpm. The
                // fb_encryption_cpm extra is sent under the key enc_ecpm.
                if (adBase.existExt("ecpm")) {
                    adjustEvent.addCallbackParameter("ecpm", adBase.getExt("ecpm"));
                }
                if (adBase.existExt("fb_encryption_cpm")) {
                    adjustEvent.addCallbackParameter("enc_ecpm", adBase.getExt("fb_encryption_cpm"));
                }
                Adjust.trackEvent(adjustEvent);
                return true;
            }
        }
        return false;
    }

    public static RevenueListener adjustTrackAdRevenue(final String adjustToken) {
        return ad -> {
            AdjustEvent adjustEvent = new AdjustEvent(adjustToken);
            for (Map.Entry<String, Object> entry : ad.other.entrySet()) {
                // Values are stringified with toString, so a null value in the map throws
                // NullPointerException.
                adjustEvent.addCallbackParameter(entry.getKey(), entry.getValue().toString());
            }
            Adjust.trackEvent(adjustEvent);
        };
    }

}
