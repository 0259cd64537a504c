/*
 * Routes MixCore's banner, interstitial and rewarded calls to SDKAgent, which holds the ads itself
 * and is asked about them by the installed context's page id. initialize must run first: it
 * registers the one Callbacks instance, which turns every SDK event into a report to the global
 * and per-call listeners and into revenue payments. onCreate and onDestroy track the live contexts
 * so that a rewarded load can answer the reward observers that requestRewardAd queued on them.
 * Listener slots for banner, interstitial and rewarded shows are shared by all activities, and
 * each new show overwrites the slot.
 */
package com.ixtafen.quantum.mixcore.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArraySet;

import com.ixtafen.quantum.mixcore.core.MixCodeDelegate;
import com.ixtafen.quantum.mixcore.core.MixCore;
import com.ixtafen.quantum.mixcore.core.MixCoreContext;
import com.ixtafen.quantum.mixcore.core.MixCoreDisposable;
import com.ixtafen.quantum.mixcore.core.MixCoreInstallSettings;
import com.ixtafen.quantum.mixcore.core.MixCoreOnAdActionListener;
import com.ixtafen.quantum.mixcore.core.MixCoreOnAdRewardListener;
import com.ixtafen.quantum.mixcore.core.filter.MixCoreAction2;
import com.ixtafen.quantum.mixcore.core.internal.AdsRewardListener;
import com.ixtafen.quantum.mixcore.core.internal.InternalUtils;
import com.ixtafen.quantum.mixcore.core.internal.ManagedLifecycle;
import com.ixtafen.quantum.mixcore.core.internal.RequestRewardAdDisposable;
import com.ixtafen.quantum.mixcore.core.listener.AdsListener;
import com.ixtafen.quantum.mixcore.core.listener.RevenueListener;
import com.ixtafen.quantum.mixcore.core.listener.SingleAdsListener;
import com.yifants.ads.AdListener;
import com.yifants.ads.model.AdBase;
import com.yifants.sdk.SDKAgent;

import java.util.Objects;

/**
 * Routes MixCore ad calls to the Yifan SDK (SDKAgent), which loads its ads itself and draws its
 * banner into the given container. Ads are asked for under the installed context's page id, and
 * the SDK's activity lifecycle is passed on.
 */
public class MixCoreSDKImpl extends MixCodeDelegate<MixCoreGlobalSettingsForSDK> {

    /**
     * The same settings object is returned by getSettings and read by showInterstitial for the
     * interval and its time stamp, and by Callbacks for the global listener and the revenue
     * listeners.
     */
    final MixCoreGlobalSettingsForSDK settings = new MixCoreGlobalSettingsForSDK();
    /** The contexts between onCreate and onDestroy, whose reward observers hear load results. */
    final ArraySet<MixCoreContext> contexts = new ArraySet<>();
    /**
     * Per-call banner listener: set by showBanner, cleared by hideBanner, and read by
     * Callbacks.report for banner events.
     */
    private SingleAdsListener bannerListener;
    /**
     * Per-call interstitial listener: set just before an interstitial is shown and cleared after
     * its close has been reported.
     */
    private SingleAdsListener interstitialListener;
    /**
     * Callbacks copy this field into a local before using it, so a clear made between two reads
     * cannot turn one event's handling into a null access.
     */
    private volatile AdsRewardListener rewardListener;
    /**
     * Guards initialize, so a repeated call does not register a second Callbacks.
     */
    private boolean initialized;

    public MixCoreSDKImpl(MixCore mixCore) {
        super(mixCore);
    }

    @Override
    public int currentPlatform() {
        return MixCore.Platform.SDK;
    }

    @Override
    public boolean getCheckCtrl() {
        return false;
    }

    @Override
    public void initialize(@NonNull Application application) {
        if (initialized) return;
        initialized = true;
        // Every SDK ad event, for every ad type and every activity, arrives through this one
        // listener.
        SDKAgent.setAdListener(new Callbacks());
    }

    @NonNull
    @Override
    public MixCoreGlobalSettingsForSDK getSettings() {
        return settings;
    }

    @NonNull
    @Override
    public Context install(@NonNull Context context, @NonNull Activity activity, MixCoreInstallSettings installSettings) {
        // The returned context is the installed one; lifecycle calls are wired automatically only
        // when the install settings ask for auto management.
        Context installedContext = MixCoreContext.install(context, activity, installSettings);
        if (installSettings.isAutoManager()) ManagedLifecycle.install(mixCore, context, activity);
        return installedContext;
    }

    @Override
    public boolean hasBanner(@NonNull MixCoreContext mixCoreContext, @NonNull Context acquireContext) {
        // Availability is never queried here; showBanner always hands the container to the SDK.
        return true;
    }

    @Override
    public int showBanner(@NonNull MixCoreContext mixCoreContext, @NonNull Context acquireContext, ViewGroup container, boolean autoHeight, SingleAdsListener listener) {
        // Fixed 50 dp converted to px, for example 50 × 2.75 = 137.5, rounded to 138 px.
        int heightPx = getBannerHeight(acquireContext);
        bannerListener = listener;
        // The SDK keeps one banner per activity, so repeated calls do not stack banners.
        SDKAgent.showBanner(mixCoreContext.getActivity(), container);
        // The container is resized only with autoHeight and when it already has layout params;
        // otherwise the height is only returned.
        ViewGroup.LayoutParams params = container.getLayoutParams();
        if (autoHeight && params != null) {
            params.height = heightPx;
            container.setLayoutParams(params);
        }
        return heightPx;
    }

    @Override
    public void hideBanner(@NonNull MixCoreContext mixCoreContext, @NonNull Context acquireContext) {
        SDKAgent.hideBanner(mixCoreContext.getActivity());
        // After hiding, later banner events pass a null per-call listener to report.
        bannerListener = null;
    }

    @Override
    public boolean hasInterstitial(@NonNull MixCoreContext mixCoreContext, @NonNull Context acquireContext) {
        // A finishing activity answers false before the SDK is asked, so showInterstitial also
        // returns false for it.
        if (mixCoreContext.getActivity().isFinishing()) return false;
        return SDKAgent.hasInterstitial(mixCoreContext.getSettings().getPageId());
    }

    @Override
    public boolean showInterstitial(@NonNull MixCoreContext mixCoreContext, @NonNull Context acquireContext, boolean ignoreInterval, SingleAdsListener listener) {
        if (!hasInterstitial(mixCoreContext, acquireContext)) return false;
        // As for MAX: the interval (in seconds) is checked and the time stamped unless ignored.
        if (!ignoreInterval) {
            long now = System.currentTimeMillis();
            // Example: an interval of 30 gives 30000 ms; a call 12000 ms after the stamp fails,
            // one 31000 ms after passes and restamps; the absolute value also treats a stamp lying
            // ahead of the clock as too recent.
            if (Math.abs(now - settings.getLastShowInterstitial()) < settings.getInterstitialInterval() * 1000L)
                return false;
            // Shows made with ignoreInterval leave the stamp untouched, so they do not delay the
            // next timed show.
            settings.setLastShowInterstitial(now);
        }
        // Set before the show call so events raised during the show reach this listener.
        interstitialListener = listener;
        SDKAgent.showInterstitial(mixCoreContext.getSettings().getPageId());
        return true;
    }

    @Override
    public boolean hasRewardAd(@NonNull MixCoreContext mixCoreContext, @NonNull Context acquireContext, boolean tryReloadIfDoesNot) {
        // The SDK loads a missing video itself when it is asked for one.
        return SDKAgent.hasVideo(mixCoreContext.getSettings().getPageId());
    }

    @NonNull
    @Override
    public MixCoreDisposable requestRewardAd(@NonNull MixCoreContext mixCoreContext, @NonNull Context acquireContext, @Nullable MixCoreAction2<Context, Boolean> observer) {
        RequestRewardAdDisposable disposable = new RequestRewardAdDisposable(acquireContext, mixCoreContext, observer);
        // A loaded video answers at once; otherwise the next loaded video answers.
        if (hasRewardAd(mixCoreContext, acquireContext, true)) disposable.call(true);
        else mixCoreContext.getPrivateContext().addToRewardObservers(disposable);
        return disposable;
    }

    @Override
    public boolean showRewardAd(@NonNull MixCoreContext mixCoreContext, @NonNull Context acquireContext, MixCoreOnAdRewardListener rewardListener, MixCoreOnAdActionListener actionListener) {
        // When no video is ready the call returns false before the pending reward listener is
        // replaced.
        if (!hasRewardAd(mixCoreContext, acquireContext, false)) return false;
        // Each show replaces any listener still pending from an earlier show.
        this.rewardListener = new AdsRewardListener(rewardListener, actionListener);
        SDKAgent.showVideo(mixCoreContext.getSettings().getPageId());
        return true;
    }

    @Override
    public int getBannerHeight(@NonNull Context context) {
        // Unlike the settings of other platforms, the height here is always 50 dp.
        return Math.round(50 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onCreate(@NonNull Activity activity) {
        // require here, while onDestroy uses get and returns on null, so onCreate expects an
        // installed context.
        MixCoreContext context = MixCoreContext.require(activity);
        SDKAgent.onCreate(activity);
        MixCoreInstallSettings installSettings = context.getSettings();
        // The answers are dropped; these queries are made only when the install settings ask for
        // the ad types to be loaded.
        if (installSettings.isLoadInterstitial()) SDKAgent.hasInterstitial(installSettings.getPageId());
        if (installSettings.isLoadRewardAd()) SDKAgent.hasVideo(installSettings.getPageId());
        // ArraySet keeps one entry per context, so a repeated onCreate adds no duplicate.
        contexts.add(context);
    }

    @Override
    public void onResume(@NonNull Activity activity) {
        SDKAgent.onResume(activity);
    }

    @Override
    public void onPause(@NonNull Activity activity) {
        SDKAgent.onPause(activity);
    }

    @Override
    public void onDestroy(@NonNull Activity activity) {
        MixCoreContext context = MixCoreContext.get(Objects.requireNonNull(activity));
        // An activity never installed is ignored, and SDKAgent.onDestroy is not called for it.
        if (context == null) return;
        SDKAgent.onDestroy(activity);
        // The private context is cleaned before the context leaves the set that reward loads
        // notify.
        context.getPrivateContext().clean();
        contexts.remove(context);
    }

    private final class Callbacks extends AdListener {

        /**
         * Reports one event to the global listener and to the per-call one; a shown ad also pays
         * its revenue to the settings' RevenueListeners, with the entries an Adjust event carries.
         */
        private int report(AdBase ad, int state) {
            // Any type other than "banner" or "interstitial", including a null type, is handled as
            // a rewarded ad.
            int adsType = "banner".equals(ad.type) ? MixCore.ADsType.BANNER : "interstitial".equals(ad.type) ? MixCore.ADsType.INTERSTITIAL : MixCore.ADsType.REWARD_AD;
            AdsListener.AdsInfo adsInfo = new AdsListener.AdsInfo(mixCore, adsType, state, ad.name, ad.adId, null, ad);
            // Rewarded ads get no per-call single listener here; their per-show listener is
            // rewardListener, driven by the handlers below.
            SingleAdsListener single = adsType == MixCore.ADsType.BANNER ? bannerListener : adsType == MixCore.ADsType.INTERSTITIAL ? interstitialListener : null;
            RevenueListener.RevenueAd revenueAd = InternalUtils.reportAds(adsInfo, settings.getAdsListener(), single, ad.type);
            // A null result means there is no revenue to pay for this event.
            if (revenueAd == null) return adsType;
            // ad_page is always added; ecpm is added only when the ad carries that extra.
            revenueAd.other.put("ad_page", ad.page);
            if (ad.existExt("ecpm")) revenueAd.other.put("ecpm", ad.getExt("ecpm"));
            settings.onAdRevenuePaid(revenueAd);
            return adsType;
        }

        @Override
        public void onAdLoadSucceeded(AdBase ad) {
            // Only rewarded loads release the observers that requestRewardAd queued on the live
            // contexts.
            if (report(ad, AdsListener.State.LOADED) == MixCore.ADsType.REWARD_AD) InternalUtils.acceptRewardObservers(contexts, true);
        }

        @Override
        public void onAdShow(AdBase ad) {
            // Read before report runs, so the SHOW action goes to the listener pending when the
            // event arrived.
            AdsRewardListener listener = rewardListener;
            if (report(ad, AdsListener.State.SHOW) == MixCore.ADsType.REWARD_AD && listener != null)
                listener.action(MixCore.ResultCode.SHOW, null, null, ad.name, ad);
        }

        @Override
        public void onRewarded(AdBase ad) {
            report(ad, AdsListener.State.REWARDED);
            AdsRewardListener listener = rewardListener;
            if (listener == null) return;
            // The reward and the close can arrive in either order; the second clears the listener.
            listener.rewarded = true;
            // Example: reward first sets rewarded, closed is still false, so the listener stays;
            // the close then sees rewarded and clears it. Close first works the same way in
            // reverse.
            if (listener.closed) rewardListener = null;
            listener.reward(ad.name, ad);
        }

        @Override
        public void onAdClosed(AdBase ad) {
            int adsType = report(ad, AdsListener.State.CLOSE);
            // Cleared only after report has used it for this CLOSE event.
            if (adsType == MixCore.ADsType.INTERSTITIAL) interstitialListener = null;
            AdsRewardListener listener = rewardListener;
            // Close events of banners and interstitials, and rewarded closes with no pending
            // listener, stop after the report.
            if (adsType != MixCore.ADsType.REWARD_AD || listener == null) return;
            listener.closed = true;
            if (listener.rewarded) rewardListener = null;
            listener.action(MixCore.ResultCode.CLOSE, null, null, ad.name, ad);
        }
    }
}
