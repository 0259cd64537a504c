/*
 * Sends ad events to Adjust as custom events with callback parameters. The static method taking an
 * AdsInfo accepts only shown or clicked ads whose native object is an ATAdInfo. For those it
 * builds one event with id, type, network, action code, timestamp and eCPM, and returns whether it
 * tracked anything. The factory method instead returns a RevenueListener that forwards every entry
 * of adsInfo.other as a parameter.
 */
package com.ixtafen.quantum.mixcore.core;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.anythink.core.api.ATAdInfo;
import com.ixtafen.quantum.mixcore.core.listener.AdsListener;
import com.ixtafen.quantum.mixcore.core.listener.RevenueListener;

import java.util.Map;

@SuppressWarnings("ALL")
final class InternalHelperForTopOn {

    private InternalHelperForTopOn() {
        throw new AssertionError("Don't instance.");
    }


    public static boolean adjustTrackAdRevenue(AdsListener.AdsInfo adsInfo, String adjustToken) {
        // 仅处理状态 4 与 0 的广告信息
        if (adsInfo.state != AdsListener.State.CLICKED && adsInfo.state != AdsListener.State.SHOW) return false;
        // instanceof also rejects a null nativeObj, so the cast below cannot fail.
        if (!(adsInfo.nativeObj instanceof ATAdInfo)) return false;
        ATAdInfo info = (ATAdInfo) adsInfo.nativeObj;
        String adType = MixCoreHelper.convertTypeToAdType(adsInfo);
        AdjustEvent event = new AdjustEvent(adjustToken);
        event.addCallbackParameter("ad_pid", adsInfo.adId);
        event.addCallbackParameter("ad_adtype", adType);
        event.addCallbackParameter("ad_adnet", adsInfo.name);
        // Only SHOW or CLICKED get past the first check, so "1" means shown and "2" means clicked.
        event.addCallbackParameter("ad_event", adsInfo.state == AdsListener.State.SHOW ? "1" : "2");
        // Unix time in whole seconds, for example 12345678 ms becomes "12345".
        event.addCallbackParameter("ad_date", (int) (System.currentTimeMillis() / 1000) + "");
        event.addCallbackParameter("ecpm", String.valueOf(info.getEcpm()));
        Adjust.trackEvent(event);
        return true;
    }


    public static RevenueListener adjustTrackAdRevenue(String adjustToken) {
        return (adsInfo) -> {
            AdjustEvent event = new AdjustEvent(adjustToken);
            for (Map.Entry<String, Object> entry : adsInfo.other.entrySet()) {
                event.addCallbackParameter(entry.getKey(), entry.getValue().toString());
            }
            Adjust.trackEvent(event);
        };
    }

}
