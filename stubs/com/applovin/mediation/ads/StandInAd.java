// Part of the AppLovin MAX stand-in (not served here): the load and show of one ad unit, run on the
// main looper. A load takes AppLovinSdk.loadMillis and ends in onAdLoaded (an ad with the unit id,
// AppLovinSdk.networkName and AppLovinSdk.revenue) or, with AppLovinSdk.loadErrorCode set, in
// onAdLoadFailed. A show runs displayed, (rewarded: started, completed, rewarded,) hidden, revenue paid.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

final class StandInAd {
    private final String kind;
    final String unitId;
    /** A banner view shows what it loads, so it pays its revenue on load. */
    boolean paysOnLoad;
    MaxAdListener listener;
    MaxAdRevenueListener revenueListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Ad ready;
    /** The pending end of a load; a load asked for while it is queued is ignored. */
    private Runnable loading;

    StandInAd(String kind, String unitId) {
        this.kind = kind;
        this.unitId = unitId;
    }

    void loadAd() {
        boolean busy = loading != null && main.hasCallbacks(loading);
        System.out.println("AppLovin " + kind + " loadAd " + unitId + (busy ? " (already loading)" : ""));
        if (busy) return;
        int errorCode = AppLovinSdk.loadErrorCode;
        loading = () -> {
            loading = null;
            if (errorCode != 0) {
                if (listener != null) listener.onAdLoadFailed(unitId, new Error(errorCode, errorCode == 204 ? "No Fill" : "Load failed"));
                return;
            }
            ready = new Ad(unitId, AppLovinSdk.networkName, AppLovinSdk.revenue, null);
            if (listener != null) listener.onAdLoaded(ready);
            if (paysOnLoad) payRevenue(ready);
        };
        main.postDelayed(loading, AppLovinSdk.loadMillis);
    }

    /** Drops the listeners; a load still pending then ends unheard. */
    void destroy() {
        System.out.println("AppLovin " + kind + " destroy " + unitId);
        listener = null;
        revenueListener = null;
    }

    boolean isReady() {
        return ready != null;
    }

    private void payRevenue(MaxAd ad) {
        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
    }

    void showAd(String placement) {
        System.out.println("AppLovin " + kind + " showAd " + unitId + (ready == null ? " (not ready)" : ""));
        if (ready == null) return;
        Ad ad = new Ad(unitId, ready.networkName, ready.revenue, placement);
        ready = null;
        int errorCode = AppLovinSdk.displayErrorCode;
        main.post(() -> {
            MaxAdListener listener = this.listener;
            if (errorCode != 0) {
                listener.onAdDisplayFailed(ad, new Error(errorCode, "Display failed"));
                return;
            }
            listener.onAdDisplayed(ad);
            boolean rewardLast = AppLovinSdk.rewardAfterHidden;
            if (listener instanceof MaxRewardedAdListener) {
                MaxRewardedAdListener rewarded = (MaxRewardedAdListener) listener;
                rewarded.onRewardedVideoStarted(ad);
                rewarded.onRewardedVideoCompleted(ad);
                if (!rewardLast) rewarded.onUserRewarded(ad, new MaxReward() { });
                listener.onAdHidden(ad);
                if (rewardLast) rewarded.onUserRewarded(ad, new MaxReward() { });
            } else {
                listener.onAdHidden(ad);
            }
            payRevenue(ad);
        });
    }

    static final class Ad implements MaxAd {
        final String unitId;
        final String networkName;
        final double revenue;
        final String placement;

        Ad(String unitId, String networkName, double revenue, String placement) {
            this.unitId = unitId;
            this.networkName = networkName;
            this.revenue = revenue;
            this.placement = placement;
        }

        @Override
        public double getRevenue() {
            return revenue;
        }

        @Override
        public String getNetworkName() {
            return networkName;
        }

        @Override
        public String getAdUnitId() {
            return unitId;
        }

        @Override
        public String getPlacement() {
            return placement;
        }
    }

    static final class Error implements MaxError {
        private final int code;
        private final String message;

        Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public int getCode() {
            return code;
        }

        @Override
        public String getMessage() {
            return message;
        }
    }
}
