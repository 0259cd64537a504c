/*
 * Wraps the single MaxRewardedAd, created on the first load with the reward unit id current at
 * that moment, and turns its callbacks into MixCore events. MixCoreMaxImpl drives it through has,
 * load, tryReload and show. Load outcomes notify queued reward observers in all live contexts and
 * the app-wide listener, and a failed load schedules a retry with a growing delay. Each show
 * installs a fresh AdsRewardListener, which is dropped after a display failure or once both the
 * close and the reward callbacks have arrived.
 */
package com.ixtafen.quantum.mixcore.max;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.ixtafen.quantum.mixcore.core.MixCore;
import com.ixtafen.quantum.mixcore.core.MixCoreContext;
import com.ixtafen.quantum.mixcore.core.MixCoreOnAdActionListener;
import com.ixtafen.quantum.mixcore.core.MixCoreOnAdRewardListener;
import com.ixtafen.quantum.mixcore.core.internal.AdsRewardListener;
import com.ixtafen.quantum.mixcore.core.internal.InternalUtils;
import com.ixtafen.quantum.mixcore.core.listener.AdsListener;

/**
 * Receives the callbacks of the single app-wide rewarded ad and reports them as REWARD_AD.
 */
final class RewardAdImpl implements MaxRewardedAdListener {
    private final MixCoreMaxImpl impl;
    private MaxRewardedAd rewardedAd;
    /**
     * Set by show and read and cleared by the SDK callbacks; while it is null, callbacks report
     * only to the app-wide listener.
     */
    volatile AdsRewardListener rewardListener;
    /**
     * Counts consecutive load failures to set the retry delay; a successful load resets it.
     */
    private int rewardRetryAttempt;

    public RewardAdImpl(MixCoreMaxImpl impl) {
        this.impl = impl;
    }

    boolean has(MixCoreContext context, boolean tryReloadIfDoesNot) {
        // Loading first lets the very first call create the ad and start its load; a reload is
        // skipped in that case so a freshly created ad does not get a second loadAd.
        boolean loadStarted = load(context.getActivity());
        if (rewardedAd.isReady()) return true;
        if (tryReloadIfDoesNot && !loadStarted) tryReload();
        return false;
    }

    /**
     * Returns true only when this call created the ad. The unit id is read once, so later changes
     * to currentRewardId do not affect the existing instance.
     */
    boolean load(Activity activity) {
        if (rewardedAd == null) {
            rewardedAd = MaxRewardedAd.getInstance(impl.settings.currentRewardId(), activity);
            rewardedAd.setListener(this);
            rewardedAd.setRevenueListener(impl.settings.getRevenueListener(impl));
            rewardedAd.loadAd();
            return true;
        }
        return false;
    }

    void tryReload() {
        if (rewardedAd == null) return;
        if (!rewardedAd.isReady()) rewardedAd.loadAd();
    }

    boolean show(MixCoreContext context, MixCoreOnAdRewardListener rewardListener, MixCoreOnAdActionListener actionListener) {
        // The caller's activity is set before the readiness check, and the new listener replaces
        // any earlier one.
        MaxRewardedAd.updateActivity(context.getActivity());
        if (!has(context, false)) return false;
        this.rewardListener = new AdsRewardListener(rewardListener, actionListener);
        rewardedAd.showAd();
        return true;
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        // Reset retry attempt
        rewardRetryAttempt = 0;

        // Every queued observer in every live context is told the ad is now available.
        InternalUtils.acceptRewardObservers(impl.contexts, true);
        impl.onAdsListener(MixCore.ADsType.REWARD_AD, AdsListener.State.LOADED, maxAd, null);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        InternalUtils.acceptRewardObservers(impl.contexts, false);
        impl.onAdsListener(MixCore.ADsType.REWARD_AD, AdsListener.State.FAILED,
                null, new IllegalStateException("Code: " + error.getCode() + ", " + error.getMessage()));
        // Retry loading; the delay grows by 2 seconds per attempt: 8, 10, 12, 14... seconds
        int retryDelay = 2 * (++rewardRetryAttempt + 3);
        // The no-argument Handler posts to the looper of the thread delivering this callback.
        new Handler().postDelayed(() -> {
            if (rewardedAd == null) return;
            rewardedAd.loadAd();
        }, 1000 * (long) retryDelay);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        impl.onAdsListener(MixCore.ADsType.REWARD_AD, AdsListener.State.SHOW, ad, null);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        IllegalStateException e = new IllegalStateException("Code: " + error.getCode() + ", " + error.getMessage());
        impl.onAdsListener(MixCore.ADsType.REWARD_AD, AdsListener.State.FAILED, ad, e);
        // The listener is cleared before its action runs, so no later callback reports to it
        // again.
        AdsRewardListener listener = rewardListener;
        if (listener == null) return;
        rewardListener = null;
        if (listener.existAction()) {
            String network = ad.getNetworkName() != null ? ad.getNetworkName() : "max";
            listener.action(MixCore.ResultCode.ERROR, error.getMessage(), e, network, ad);
        }
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        impl.onAdsListener(MixCore.ADsType.REWARD_AD, AdsListener.State.CLOSE, ad, null);

        AdsRewardListener listener = rewardListener;
        if (listener == null) return;
        // Close and reward can arrive in either order; whichever comes second clears the listener,
        // so a reward arriving after close still reaches it. The ad is then reloaded for the next
        // show.
        listener.closed = true;
        if (listener.rewarded) rewardListener = null;
        if (listener.existAction()) listener
                .action(MixCore.ResultCode.CLOSE, null, null, ad.getNetworkName() != null ? ad.getNetworkName() : "max", ad);
        tryReload();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        impl.onAdsListener(MixCore.ADsType.REWARD_AD, AdsListener.State.CLICKED, ad, null);
        AdsRewardListener listener = rewardListener;
        // Clicks go to the action listener, and the listener stays installed.
        if (listener == null || !listener.existAction()) return;
        listener.action(MixCore.ResultCode.CLICKED, null, null, ad.getNetworkName() != null ? ad.getNetworkName() : "max", ad);
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
        AdsRewardListener listener = rewardListener;
        if (listener == null) return;
        // Only the action listener hears SHOW here; the app-wide SHOW event comes from
        // onAdDisplayed.
        if (listener.existAction()) listener.action(MixCore.ResultCode.SHOW, null, null,
                ad.getNetworkName() != null ? ad.getNetworkName() : "max", ad);
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        impl.onAdsListener(MixCore.ADsType.REWARD_AD, AdsListener.State.REWARDED, ad, null);
        AdsRewardListener listener = rewardListener;
        if (listener == null) return;
        // Mirrors onAdHidden: the listener is cleared here only if the close has already arrived.
        listener.rewarded = true;
        if (listener.closed) rewardListener = null;
        listener.reward(ad.getNetworkName() != null ? ad.getNetworkName() : "max", ad);
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
    }
}
