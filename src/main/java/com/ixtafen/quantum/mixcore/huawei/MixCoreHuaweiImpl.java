/*
 * Serves MixCore's delegate calls with Huawei Ads. initialize starts HwAds once. install attaches
 * a MixCoreContext, the optional auto lifecycle manager and a BannerService under "BS". onCreate
 * preloads the shared interstitial and rewarded ad as the install settings ask and registers the
 * context, and onDestroy cleans its services and unregisters it. Every ad callback funnels into
 * onAdsListener. Reward requests wait in their context until the next load result answers them
 * through acceptRewardObservers.
 */
package com.ixtafen.quantum.mixcore.huawei;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArraySet;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.HwAds;
import com.huawei.hms.ads.InterstitialAd;
import com.huawei.hms.ads.reward.Reward;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdLoadListener;
import com.huawei.hms.ads.reward.RewardAdStatusListener;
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

import java.util.Objects;

/**
 * Routes MixCore ad calls to Huawei Ads. The interstitial and the rewarded ad are shared by every
 * activity and shown on the calling one; each MixCoreContext keeps its banner under "BS".
 * Huawei reports no revenue value, so a shown ad pays its impression with the ad's id and type.
 */
public class MixCoreHuaweiImpl extends MixCodeDelegate<MixCoreGlobalSettingsForHuawei> {

    /**
     * Holds the ids, interval and listeners. currentId is read whenever an ad is made or an event
     * is reported.
     */
    final MixCoreGlobalSettingsForHuawei settings = new MixCoreGlobalSettingsForHuawei();
    /** The contexts between onCreate and onDestroy, whose reward observers hear load results. */
    final ArraySet<MixCoreContext> contexts = new ArraySet<>();
    /**
     * Created on first need and kept afterwards. Later loads reuse the same object.
     */
    private InterstitialAd interstitialAd;
    private RewardAd rewardAd;
    /**
     * The listener of the current interstitial show, replaced by each show and cleared on close.
     * Load callbacks also report to it while it is set.
     */
    private SingleAdsListener interstitialListener;
    /**
     * Guards HwAds.init, so repeated initialize calls do nothing.
     */
    private boolean initialized;

    public MixCoreHuaweiImpl(MixCore mixCore) {
        super(mixCore);
    }

    @Override
    public int currentPlatform() {
        return MixCore.Platform.HUAWEI;
    }

    @Override
    public boolean getCheckCtrl() {
        return false;
    }

    @Override
    public void initialize(@NonNull Application application) {
        if (initialized) return;
        initialized = true;
        HwAds.init(application);
    }

    @NonNull
    @Override
    public MixCoreGlobalSettingsForHuawei getSettings() {
        return settings;
    }

    @NonNull
    @Override
    public Context install(@NonNull Context context, @NonNull Activity activity, MixCoreInstallSettings installSettings) {
        // The installed context comes first, because MixCoreContext.get reads the MixCoreContext
        // from it. requireNonNull throws if none was attached.
        Context installedContext = MixCoreContext.install(context, activity, installSettings);
        if (installSettings.isAutoManager()) ManagedLifecycle.install(mixCore, context, activity);
        MixCoreContext mixCoreContext = Objects.requireNonNull(MixCoreContext.get(installedContext));
        // Each installed context gets its own banner service, so banners are never shared between
        // activities.
        mixCoreContext.getPrivateContext().addService("BS", new BannerService(this), mixCoreContext);
        return installedContext;
    }

    @Override
    public boolean hasBanner(@NonNull MixCoreContext mixCoreContext, @NonNull Context acquireContext) {
        // Answers true without checking. showBanner creates and loads the banner itself.
        return true;
    }

    @Override
    public int showBanner(@NonNull MixCoreContext mixCoreContext, @NonNull Context acquireContext, ViewGroup container, boolean autoHeight, SingleAdsListener listener) {
        // Throws NullPointerException for a context that install did not set up, since only
        // install adds "BS".
        BannerService service = (BannerService) Objects.requireNonNull(mixCoreContext.getPrivateContext().getService("BS"));
        // An attached banner returns its size, so repeated calls do not stack banners.
        if (service.bannerView != null) return service.size;
        return service.showBanner(mixCoreContext.getActivity(), container, autoHeight, listener);
    }

    @Override
    public void hideBanner(@NonNull MixCoreContext mixCoreContext, @NonNull Context acquireContext) {
        BannerService service = (BannerService) mixCoreContext.getPrivateContext().getService("BS");
        if (service != null) service.hide();
    }

    @Override
    public boolean hasInterstitial(@NonNull MixCoreContext mixCoreContext, @NonNull Context acquireContext) {
        // A finishing activity is reported as having no ad, and no load is started.
        if (mixCoreContext.getActivity().isFinishing()) return false;
        // Creates and loads the ad when missing, and reloads one that is not loaded.
        if (!loadInterstitial(mixCoreContext.getActivity()) && !interstitialAd.isLoaded())
            interstitialAd.loadAd(new AdParam.Builder().build());
        // A load started above completes later through its listener, so a call that had to start
        // loading answers false.
        return interstitialAd.isLoaded();
    }

    @Override
    public boolean showInterstitial(@NonNull MixCoreContext mixCoreContext, @NonNull Context acquireContext, boolean ignoreInterval, SingleAdsListener listener) {
        if (!hasInterstitial(mixCoreContext, acquireContext)) return false;
        // As for MAX: the interval (in seconds) is checked and the time stamped unless ignored.
        if (!ignoreInterval) {
            long now = System.currentTimeMillis();
            // The interval is in seconds, so 30 gives 30000 ms. Shown 10 s ago gives 10000 <
            // 30000, and the show is refused. Math.abs also refuses when the clock has moved back
            // by less than the interval.
            if (Math.abs(now - settings.getLastShowInterstitial()) < settings.getInterstitialInterval() * 1000L)
                return false;
            settings.setLastShowInterstitial(now);
        }
        // Set before show, so the opened and closed callbacks reach this call's listener.
        interstitialListener = listener;
        interstitialAd.show(mixCoreContext.getActivity());
        return true;
    }

    @Override
    public boolean hasRewardAd(@NonNull MixCoreContext mixCoreContext, @NonNull Context acquireContext, boolean tryReloadIfDoesNot) {
        // Creates the ad and starts its load only on the first call. That true result keeps the
        // code below from asking for a second load.
        boolean loadStarted = loadRewardAd(mixCoreContext.getActivity());
        if (rewardAd.isLoaded()) return true;
        // Starts a load only when asked and when none was just started. reloadRewardAd itself
        // returns early for a missing or loaded ad.
        if (tryReloadIfDoesNot && !loadStarted) reloadRewardAd();
        return false;
    }

    @NonNull
    @Override
    public MixCoreDisposable requestRewardAd(@NonNull MixCoreContext mixCoreContext, @NonNull Context acquireContext, @Nullable MixCoreAction2<Context, Boolean> observer) {
        // Answered once, either right away or later by acceptRewardObservers. dispose takes it off
        // the waiting list.
        RequestRewardAdDisposable disposable = new RequestRewardAdDisposable(acquireContext, mixCoreContext, observer);
        // A loaded ad answers at once; otherwise the next load result answers.
        if (hasRewardAd(mixCoreContext, acquireContext, false)) {
            disposable.call(true);
        } else {
            // Added before the reload starts, so the load result finds it. It is answered only
            // while its context is in contexts, between onCreate and onDestroy.
            mixCoreContext.getPrivateContext().addToRewardObservers(disposable);
            reloadRewardAd();
        }
        return disposable;
    }

    @Override
    public boolean showRewardAd(@NonNull MixCoreContext mixCoreContext, @NonNull Context acquireContext, MixCoreOnAdRewardListener rewardListener, MixCoreOnAdActionListener actionListener) {
        if (!hasRewardAd(mixCoreContext, acquireContext, false)) return false;
        // Each show gets a new RewardStatus carrying that show's listeners, because the ad object
        // is shared.
        rewardAd.show(mixCoreContext.getActivity(), new RewardStatus(new AdsRewardListener(rewardListener, actionListener)));
        return true;
    }

    @Override
    public int getBannerHeight(@NonNull Context context) {
        // Uses the same 320x50 size as BannerService, so the height matches a shown banner.
        return BannerAdSize.BANNER_SIZE_320_50.getHeightPx(context);
    }

    @Override
    public void onCreate(@NonNull Activity activity) {
        MixCoreContext context = MixCoreContext.require(activity);
        MixCoreInstallSettings installSettings = context.getSettings();
        if (installSettings.isLoadInterstitial()) loadInterstitial(activity);
        if (installSettings.isLoadRewardAd()) loadRewardAd(activity);
        // Joining contexts lets this activity's waiting reward requests hear load results.
        contexts.add(context);
    }

    @Override
    public void onResume(@NonNull Activity activity) {
    }

    @Override
    public void onPause(@NonNull Activity activity) {
    }

    @Override
    public void onDestroy(@NonNull Activity activity) {
        // get is used rather than require, so an activity with no context is ignored.
        MixCoreContext context = MixCoreContext.get(Objects.requireNonNull(activity));
        if (context == null) return;
        // clean destroys the banner through BannerService.onDestroy and drops waiting reward
        // requests without answering them.
        context.getPrivateContext().clean();
        contexts.remove(context);
    }

    /**
     * Reports one event to the global listener and to the per-call one; a shown ad also pays its
     * impression to the settings' RevenueListeners.
     */
    void onAdsListener(@Nullable SingleAdsListener single, int adsType, int state, @Nullable Object ad, @Nullable Throwable e) {
        // adsType indexes AD_TYPES, so it must be 0, 1 or 2. The event names "huawei" and the id
        // currently in use for the type.
        AdsListener.AdsInfo adsInfo = new AdsListener.AdsInfo(mixCore, adsType, state, "huawei", settings.currentId(adsType), e, ad);
        RevenueListener.RevenueAd revenueAd = InternalUtils.reportAds(adsInfo, settings.getAdsListener(), single, InternalUtils.AD_TYPES[adsType]);
        if (revenueAd != null) settings.onAdRevenuePaid(revenueAd);
    }

    static Throwable toThrowable(int errorCode) {
        // Huawei gives only a numeric code, which becomes the message; code 3 gives "Code: 3".
        return new IllegalStateException("Code: " + errorCode);
    }

    private boolean loadInterstitial(Activity activity) {
        // Returns false when the ad already exists. Callers use this to tell a fresh load from an
        // existing ad.
        if (interstitialAd != null) return false;
        // The application context is used because the shared ad outlives the activity that first
        // asked for it.
        interstitialAd = new InterstitialAd(activity.getApplicationContext());
        interstitialAd.setAdId(settings.currentId(MixCore.ADsType.INTERSTITIAL));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Reads the interstitialAd field when the callback runs, not when the listener was
                // made.
                onAdsListener(interstitialListener, MixCore.ADsType.INTERSTITIAL, AdsListener.State.LOADED, interstitialAd, null);
            }

            @Override
            public void onAdFailed(int errorCode) {
                onAdsListener(interstitialListener, MixCore.ADsType.INTERSTITIAL, AdsListener.State.FAILED, null, toThrowable(errorCode));
            }

            @Override
            public void onAdOpened() {
                onAdsListener(interstitialListener, MixCore.ADsType.INTERSTITIAL, AdsListener.State.SHOW, interstitialAd, null);
            }

            @Override
            public void onAdClicked() {
                onAdsListener(interstitialListener, MixCore.ADsType.INTERSTITIAL, AdsListener.State.CLICKED, interstitialAd, null);
            }

            @Override
            public void onAdClosed() {
                onAdsListener(interstitialListener, MixCore.ADsType.INTERSTITIAL, AdsListener.State.CLOSE, interstitialAd, null);
                // The per-call listener ends with the close; the next ad is preloaded.
                interstitialListener = null;
                interstitialAd.loadAd(new AdParam.Builder().build());
            }
        });
        interstitialAd.loadAd(new AdParam.Builder().build());
        return true;
    }

    private boolean loadRewardAd(Activity activity) {
        if (rewardAd != null) return false;
        // currentId may throw here. rewardAd then stays null, and the next call tries again.
        rewardAd = new RewardAd(activity.getApplicationContext(), settings.currentId(MixCore.ADsType.REWARD_AD));
        reloadRewardAd();
        return true;
    }

    private void reloadRewardAd() {
        // Returns early when there is no ad yet or it is already loaded, so a request or close
        // never replaces a ready ad.
        if (rewardAd == null || rewardAd.isLoaded()) return;
        rewardAd.loadAd(new AdParam.Builder().build(), new RewardAdLoadListener() {
            @Override
            public void onRewardedLoaded() {
                // Waiting requests in every registered context hear true once, before the global
                // report.
                InternalUtils.acceptRewardObservers(contexts, true);
                onAdsListener(null, MixCore.ADsType.REWARD_AD, AdsListener.State.LOADED, rewardAd, null);
            }

            @Override
            public void onRewardAdFailedToLoad(int errorCode) {
                // A failed load answers every waiting request false. A later request queues again
                // and starts a new load.
                InternalUtils.acceptRewardObservers(contexts, false);
                onAdsListener(null, MixCore.ADsType.REWARD_AD, AdsListener.State.FAILED, null, toThrowable(errorCode));
            }
        });
    }

    /**
     * The callbacks of one rewarded show, with that show's listeners.
     */
    private final class RewardStatus extends RewardAdStatusListener {
        private final AdsRewardListener listener;

        RewardStatus(AdsRewardListener listener) {
            this.listener = listener;
        }

        @Override
        public void onRewardAdOpened() {
            // Each callback reports to the global listener first, then to this show's action
            // listener.
            onAdsListener(null, MixCore.ADsType.REWARD_AD, AdsListener.State.SHOW, rewardAd, null);
            listener.action(MixCore.ResultCode.SHOW, null, null, "huawei", rewardAd);
        }

        @Override
        public void onRewarded(Reward reward) {
            onAdsListener(null, MixCore.ADsType.REWARD_AD, AdsListener.State.REWARDED, rewardAd, null);
            // The reward listener gets the Huawei Reward object, not the ad.
            listener.reward("huawei", reward);
        }

        @Override
        public void onRewardAdClosed() {
            onAdsListener(null, MixCore.ADsType.REWARD_AD, AdsListener.State.CLOSE, rewardAd, null);
            listener.action(MixCore.ResultCode.CLOSE, null, null, "huawei", rewardAd);
            // Only a close preloads the next ad. A failed show leaves loading to the next has or
            // request call.
            reloadRewardAd();
        }

        @Override
        public void onRewardAdFailedToShow(int errorCode) {
            Throwable e = toThrowable(errorCode);
            // Unlike a load failure, a failed show still passes the ad along with the error.
            onAdsListener(null, MixCore.ADsType.REWARD_AD, AdsListener.State.FAILED, rewardAd, e);
            listener.action(MixCore.ResultCode.ERROR, e.getMessage(), e, "huawei", rewardAd);
        }
    }
}
