/*
 * Manages one MAX interstitial ad: it loads the ad when the service is created, checks readiness,
 * enforces a minimum interval between shows and forwards lifecycle events. Events go to the
 * MixCore-wide listener and to mixCore.interstitialListener, which showInterstitial sets just
 * before showAd. That listener is cleared when display fails or the ad is hidden, and on hide
 * another load is requested. The last-show timestamp lives in the shared settings object, not in
 * this service.
 */
package com.ixtafen.quantum.mixcore.max;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.ixtafen.quantum.mixcore.core.MixCore;
import com.ixtafen.quantum.mixcore.core.MixCoreContext;
import com.ixtafen.quantum.mixcore.core.internal.PrivateContext;
import com.ixtafen.quantum.mixcore.core.listener.AdsListener;
import com.ixtafen.quantum.mixcore.core.listener.SingleAdsListener;

@SuppressWarnings({"unused"})
final class InterstitialService implements PrivateContext.Service, MaxAdListener {

    static final String NAME = "IS";
    final private MixCoreMaxImpl mixCore;
    final private int type = MixCore.ADsType.INTERSTITIAL;

    private MaxInterstitialAd interstitialAd;

    public InterstitialService(MixCoreMaxImpl mixCore) {
        this.mixCore = mixCore;
    }

    @Override
    public final void onCreate(MixCoreContext mixCoreContext) {
        loadInterstitial(mixCoreContext.getActivity());
    }

    @Override
    public final void onDestroy() {
        if (interstitialAd == null) {
            return;
        }
        interstitialAd.destroy();
        interstitialAd = null;
    }

    // Returns false for a finishing activity without loading; otherwise it makes sure the ad
    // exists and requests a reload when the ad is not ready, so a later call may succeed.
    boolean hasInterstitial(MixCoreContext mixCoreContext) {
        Activity activity = mixCoreContext.getActivity();
        if (activity.isFinishing()) {
            return false;
        }
        loadInterstitial(activity);
        boolean ready = interstitialAd.isReady();
        if (!ready) tryReloadInterstitial();
        return ready;
    }

    // Returns false when no ad is ready or the interval has not passed; with ignoreInterval the
    // timestamp is not updated, so a forced show does not restart the interval.
    boolean showInterstitial(MixCoreContext mixCoreContext, boolean ignoreInterval, SingleAdsListener listener) {
        if (!hasInterstitial(mixCoreContext)) {
            return false;
        }
        MixCoreGlobalSettingsForMax settings = mixCore.settings;
        if (!ignoreInterval) {
            long now = System.currentTimeMillis();
            // abs counts a last-show time in the future by its distance. For example, with an
            // interval of 30 s and a last show 10000 ms ago, 10000 < 30000, so nothing is
            // shown and the timestamp stays.
            long elapsed = Math.abs(now - settings.getLastShowInterstitial());
            if (elapsed < settings.getInterstitialInterval() * 1000L) {
                return false;
            }
            // Stored before showAd, so a show whose display then fails still counts toward the
            // interval.
            settings.setLastShowInterstitial(now);
        }
        // The per-show listener lives on mixCore, and onInterstitialSingleAdsListener reads it
        // from there.
        mixCore.interstitialListener = listener;
        interstitialAd.showAd();
        return true;
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        mixCore.onAdsListener(type, AdsListener.State.LOADED, ad, null);
        onInterstitialSingleAdsListener(AdsListener.State.LOADED, ad, null);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        Throwable throwable = new IllegalStateException("Code: " + error.getCode() + ", " + error.getMessage());
        mixCore.onAdsListener(type, AdsListener.State.FAILED, null, throwable);
        onInterstitialSingleAdsListener(AdsListener.State.FAILED, null, throwable);
        // Requests another load at once after a failure, because the ad is still not ready.
        tryReloadInterstitial();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Throwable throwable = new IllegalStateException("Code: " + error.getCode() + ", " + error.getMessage());
        mixCore.onAdsListener(type, AdsListener.State.FAILED, null, throwable);
        // The MixCore-wide event gets a null ad, while the per-show listener receives the failed
        // ad.
        onInterstitialSingleAdsListener(AdsListener.State.FAILED, ad, throwable);
        mixCore.interstitialListener = null;
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        mixCore.onAdsListener(type, AdsListener.State.SHOW, ad, null);
        onInterstitialSingleAdsListener(AdsListener.State.SHOW, ad, null);
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        mixCore.onAdsListener(type, AdsListener.State.CLOSE, ad, null);
        onInterstitialSingleAdsListener(AdsListener.State.CLOSE, ad, null);
        // The listener is cleared before the reload, so load events from the next ad do not reach
        // this show's listener.
        mixCore.interstitialListener = null;
        tryReloadInterstitial();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        mixCore.onAdsListener(type, AdsListener.State.CLICKED, ad, null);
        onInterstitialSingleAdsListener(AdsListener.State.CLICKED, ad, null);
    }

    // The ad is built once, bound to the activity of the first call; later activities are ignored
    // until onDestroy clears it.
    private void loadInterstitial(Activity activity) {
        if (interstitialAd == null) {
            interstitialAd = new MaxInterstitialAd(mixCore.settings.currentInterstitialId(), activity);
            interstitialAd.setListener(this);
            interstitialAd.setRevenueListener(mixCore.settings.getRevenueListener(mixCore));
            interstitialAd.loadAd();
        }
    }

    // Does nothing before the first load or after onDestroy, and never reloads an ad that is
    // already ready.
    private void tryReloadInterstitial() {
        if (interstitialAd == null) return;
        if (!interstitialAd.isReady()) interstitialAd.loadAd();
    }

    private void onInterstitialSingleAdsListener(int state, MaxAd ad, Throwable throwable) {
        SingleAdsListener listener = mixCore.interstitialListener;
        if (listener == null) return;
        // The name falls back to "max" when there is no ad or no network name.
        AdsListener.AdsInfo adsInfo = new AdsListener.AdsInfo(
                mixCore.current(),
                type,
                state,
                ad != null && ad.getNetworkName() != null ? ad.getNetworkName() : "max",
                mixCore.settings.currentInterstitialId(),
                throwable,
                ad
        );
        listener.onAdsListener(adsInfo);
    }
}
