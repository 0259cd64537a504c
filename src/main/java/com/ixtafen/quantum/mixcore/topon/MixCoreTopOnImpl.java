/*
 * Routes MixCore ad calls to the TopOn SDK, whose ATSDK must be initialized with the app id and
 * key from settings before any ad is created. One interstitial and one rewarded ad are built
 * lazily on the application context by whichever activity first needs them, share one Callbacks
 * listener, and are reloaded after each close. Banners live in a BannerService registered per
 * context at install. Every event goes through onAdsListener, which reports to the global and
 * per-call listeners and pays revenue; rewarded load results also answer the reward observers of
 * all live contexts.
 */
package com.ixtafen.quantum.mixcore.topon;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArraySet;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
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
 * Routes MixCore ad calls to TopOn. The interstitial and the rewarded ad are shared by every
 * activity and shown on the calling one; each MixCoreContext keeps its banner under "BS".
 * Revenue is paid per impression, from the ATAdInfo of a shown ad.
 */
public class MixCoreTopOnImpl extends MixCodeDelegate<MixCoreGlobalSettingsForTopOn> {

    /**
     * Must hold the app id and key before initialize runs, and the placement ids before the
     * matching ad is first built.
     */
    final MixCoreGlobalSettingsForTopOn settings = new MixCoreGlobalSettingsForTopOn();
    /** The contexts between onCreate and onDestroy, whose reward observers hear load results. */
    final ArraySet<MixCoreContext> contexts = new ArraySet<>();
    /**
     * One listener instance serves both the interstitial and the rewarded ad.
     */
    private final Callbacks callbacks = new Callbacks();
    /**
     * Created once by loadInterstitial and never replaced; null until an activity first needs an
     * interstitial.
     */
    private ATInterstitial interstitial;
    /**
     * Created once by loadRewardAd and never replaced; null until an activity first needs a
     * rewarded ad.
     */
    private ATRewardVideoAd rewardVideoAd;
    /**
     * Set by showInterstitial and cleared on close, so load events before any show pass a null
     * per-call listener.
     */
    private SingleAdsListener interstitialListener;
    /**
     * Callbacks copy this field into a local before use, so a clear between two reads cannot cause
     * a null access within one event.
     */
    private volatile AdsRewardListener rewardListener;
    /**
     * Guards initialize, so ATSDK.init is not called twice.
     */
    private boolean initialized;

    public MixCoreTopOnImpl(MixCore mixCore) {
        super(mixCore);
    }

    @Override
    public int currentPlatform() {
        return MixCore.Platform.TOP_ON;
    }

    @Override
    public boolean getCheckCtrl() {
        return false;
    }

    @Override
    public void initialize(@NonNull Application application) {
        if (initialized) return;
        initialized = true;
        // The channel must be known before the SDK starts.
        if (settings.getChannel() != null) ATSDK.setChannel(settings.getChannel());
        // currentAppId and currentAppKey throw when either is unset.
        ATSDK.init(application, settings.currentAppId(), settings.currentAppKey());
    }

    @NonNull
    @Override
    public MixCoreGlobalSettingsForTopOn getSettings() {
        return settings;
    }

    @NonNull
    @Override
    public Context install(@NonNull Context context, @NonNull Activity activity, MixCoreInstallSettings installSettings) {
        // The service is registered under "BS", the key showBanner and hideBanner look it up by.
        Context installedContext = MixCoreContext.install(context, activity, installSettings);
        if (installSettings.isAutoManager()) ManagedLifecycle.install(mixCore, context, activity);
        // The context has just been installed, so it is expected to be found here.
        MixCoreContext mixCoreContext = Objects.requireNonNull(MixCoreContext.get(installedContext));
        mixCoreContext.getPrivateContext().addService("BS", new BannerService(this), mixCoreContext);
        return installedContext;
    }

    @Override
    public boolean hasBanner(@NonNull MixCoreContext mixCoreContext, @NonNull Context acquireContext) {
        // Availability is never queried; showBanner always builds a view unless one already
        // exists.
        return true;
    }

    @Override
    public int showBanner(@NonNull MixCoreContext mixCoreContext, @NonNull Context acquireContext, ViewGroup container, boolean autoHeight, SingleAdsListener listener) {
        // A context that was not installed through this class has no service, and this throws.
        BannerService service = (BannerService) Objects.requireNonNull(mixCoreContext.getPrivateContext().getService("BS"));
        // An attached banner returns its size, so repeated calls do not stack banners.
        if (service.bannerView != null) return service.size;
        // The container is only used when a new banner view is built.
        return service.showBanner(mixCoreContext.getActivity(), container, autoHeight, listener);
    }

    @Override
    public void hideBanner(@NonNull MixCoreContext mixCoreContext, @NonNull Context acquireContext) {
        BannerService service = (BannerService) mixCoreContext.getPrivateContext().getService("BS");
        if (service != null) service.hide();
    }

    @Override
    public boolean hasInterstitial(@NonNull MixCoreContext mixCoreContext, @NonNull Context acquireContext) {
        // A finishing activity answers false without creating or loading anything.
        if (mixCoreContext.getActivity().isFinishing()) return false;
        // Creates and loads the ad when missing, and reloads one that is not ready.
        if (!loadInterstitial(mixCoreContext.getActivity()) && !interstitial.isAdReady()) interstitial.load();
        return interstitial.isAdReady();
    }

    @Override
    public boolean showInterstitial(@NonNull MixCoreContext mixCoreContext, @NonNull Context acquireContext, boolean ignoreInterval, SingleAdsListener listener) {
        if (!hasInterstitial(mixCoreContext, acquireContext)) return false;
        // As for MAX: the interval (in seconds) is checked and the time stamped unless ignored.
        if (!ignoreInterval) {
            long now = System.currentTimeMillis();
            // Example: an interval of 20 gives 20000 ms, so a call 5000 ms after the stamp returns
            // false; the absolute value also treats a stamp ahead of the clock as too recent.
            if (Math.abs(now - settings.getLastShowInterstitial()) < settings.getInterstitialInterval() * 1000L)
                return false;
            // Shows made with ignoreInterval leave the stamp unchanged.
            settings.setLastShowInterstitial(now);
        }
        interstitialListener = listener;
        // The ad is bound to the application context, but it is shown on the calling activity.
        interstitial.show(mixCoreContext.getActivity());
        return true;
    }

    @Override
    public boolean hasRewardAd(@NonNull MixCoreContext mixCoreContext, @NonNull Context acquireContext, boolean tryReloadIfDoesNot) {
        // True only when this call created the ad and started its first load.
        boolean loadStarted = loadRewardAd(mixCoreContext.getActivity());
        if (rewardVideoAd.isAdReady()) return true;
        // Example: the first call creates and loads, so no second load; a later call with
        // tryReloadIfDoesNot on an unready ad starts a load, without it only false is returned.
        if (tryReloadIfDoesNot && !loadStarted) rewardVideoAd.load();
        return false;
    }

    @NonNull
    @Override
    public MixCoreDisposable requestRewardAd(@NonNull MixCoreContext mixCoreContext, @NonNull Context acquireContext, @Nullable MixCoreAction2<Context, Boolean> observer) {
        RequestRewardAdDisposable disposable = new RequestRewardAdDisposable(acquireContext, mixCoreContext, observer);
        // A ready ad answers at once; otherwise the next load result answers.
        if (hasRewardAd(mixCoreContext, acquireContext, false)) {
            disposable.call(true);
        } else {
            // The observer is queued before the load starts, so even a quick result reaches it.
            mixCoreContext.getPrivateContext().addToRewardObservers(disposable);
            rewardVideoAd.load();
        }
        return disposable;
    }

    @Override
    public boolean showRewardAd(@NonNull MixCoreContext mixCoreContext, @NonNull Context acquireContext, MixCoreOnAdRewardListener rewardListener, MixCoreOnAdActionListener actionListener) {
        // No ready ad returns false before the pending reward listener is replaced.
        if (!hasRewardAd(mixCoreContext, acquireContext, false)) return false;
        // Each show replaces any listener still pending from an earlier show.
        this.rewardListener = new AdsRewardListener(rewardListener, actionListener);
        rewardVideoAd.show(mixCoreContext.getActivity());
        return true;
    }

    @Override
    public int getBannerHeight(@NonNull Context context) {
        // Example: the default 50 dp at density 2 gives 100 px, the same formula BannerService
        // uses.
        return Math.round(settings.getBannerHeight() * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onCreate(@NonNull Activity activity) {
        MixCoreContext context = MixCoreContext.require(activity);
        MixCoreInstallSettings installSettings = context.getSettings();
        // The first activity asking for an ad type builds the shared ad; later activities reuse
        // it.
        if (installSettings.isLoadInterstitial()) loadInterstitial(activity);
        if (installSettings.isLoadRewardAd()) loadRewardAd(activity);
        // ArraySet keeps one entry per context, so a repeated onCreate adds no duplicate.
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
        MixCoreContext context = MixCoreContext.get(Objects.requireNonNull(activity));
        // An activity never installed is ignored.
        if (context == null) return;
        context.getPrivateContext().clean();
        // The context is removed after cleaning, so it no longer hears rewarded load results.
        contexts.remove(context);
    }

    /**
     * Reports one event to the global listener and to the per-call one; a shown ad also pays its
     * revenue to the settings' RevenueListeners, with the entries an Adjust event carries.
     */
    void onAdsListener(@Nullable SingleAdsListener single, int adsType, int state, @Nullable ATAdInfo info, @Nullable Throwable e) {
        // Every event is tagged with the network name "topon" and the placement id of its type,
        // and currentId throws when that id is unset.
        AdsListener.AdsInfo adsInfo = new AdsListener.AdsInfo(mixCore, adsType, state, "topon", settings.currentId(adsType), e, info);
        // AD_TYPES is indexed by the ad type number to give the type name passed along.
        RevenueListener.RevenueAd revenueAd = InternalUtils.reportAds(adsInfo, settings.getAdsListener(), single, InternalUtils.AD_TYPES[adsType]);
        // A null result means there is no revenue to pay for this event.
        if (revenueAd == null) return;
        // The eCPM is stored as a string in the RevenueAd's extra entries.
        revenueAd.other.put("ecpm", String.valueOf(info.getEcpm()));
        settings.onAdRevenuePaid(revenueAd);
    }

    static Throwable toThrowable(AdError error) {
        // Builds the message from the code and description, in the form "Code: <code>,
        // <description>".
        return new IllegalStateException("Code: " + error.getCode() + ", " + error.getDesc());
    }

    private boolean loadInterstitial(Activity activity) {
        // Returns false when the ad already exists, telling callers that no load was started here.
        if (interstitial != null) return false;
        // Built on the application context, so the ad outlives the activity that created it.
        interstitial = new ATInterstitial(activity.getApplicationContext(), settings.currentId(MixCore.ADsType.INTERSTITIAL));
        interstitial.setAdListener(callbacks);
        interstitial.load();
        return true;
    }

    private boolean loadRewardAd(Activity activity) {
        if (rewardVideoAd != null) return false;
        rewardVideoAd = new ATRewardVideoAd(activity.getApplicationContext(), settings.currentId(MixCore.ADsType.REWARD_AD));
        rewardVideoAd.setAdListener(callbacks);
        rewardVideoAd.load();
        return true;
    }

    private final class Callbacks implements ATInterstitialListener, ATRewardVideoListener {

        @Override
        public void onInterstitialAdLoaded() {
            // The per-call listener is set only by showInterstitial, so a load before any show
            // passes null.
            onAdsListener(interstitialListener, MixCore.ADsType.INTERSTITIAL, AdsListener.State.LOADED, null, null);
        }

        @Override
        public void onInterstitialAdLoadFail(AdError error) {
            onAdsListener(interstitialListener, MixCore.ADsType.INTERSTITIAL, AdsListener.State.FAILED, null, toThrowable(error));
        }

        @Override
        public void onInterstitialAdShow(ATAdInfo info) {
            onAdsListener(interstitialListener, MixCore.ADsType.INTERSTITIAL, AdsListener.State.SHOW, info, null);
        }

        @Override
        public void onInterstitialAdClicked(ATAdInfo info) {
            onAdsListener(interstitialListener, MixCore.ADsType.INTERSTITIAL, AdsListener.State.CLICKED, info, null);
        }

        @Override
        public void onInterstitialAdClose(ATAdInfo info) {
            onAdsListener(interstitialListener, MixCore.ADsType.INTERSTITIAL, AdsListener.State.CLOSE, info, null);
            // The per-call listener ends with the close; the next ad is preloaded.
            interstitialListener = null;
            interstitial.load();
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            // Queued reward observers hear the load result before the event is reported.
            InternalUtils.acceptRewardObservers(contexts, true);
            onAdsListener(null, MixCore.ADsType.REWARD_AD, AdsListener.State.LOADED, null, null);
        }

        @Override
        public void onRewardedVideoAdFailed(AdError error) {
            // A failed load answers the queued observers with false.
            InternalUtils.acceptRewardObservers(contexts, false);
            onAdsListener(null, MixCore.ADsType.REWARD_AD, AdsListener.State.FAILED, null, toThrowable(error));
        }

        @Override
        public void onRewardedVideoAdPlayStart(ATAdInfo info) {
            onAdsListener(null, MixCore.ADsType.REWARD_AD, AdsListener.State.SHOW, info, null);
            AdsRewardListener listener = rewardListener;
            // The action listener hears SHOW only while a show from showRewardAd is pending.
            if (listener != null) listener.action(MixCore.ResultCode.SHOW, null, null, "topon", info);
        }

        @Override
        public void onRewardedVideoAdPlayClicked(ATAdInfo info) {
            onAdsListener(null, MixCore.ADsType.REWARD_AD, AdsListener.State.CLICKED, info, null);
            AdsRewardListener listener = rewardListener;
            if (listener != null) listener.action(MixCore.ResultCode.CLICKED, null, null, "topon", info);
        }

        @Override
        public void onReward(ATAdInfo info) {
            onAdsListener(null, MixCore.ADsType.REWARD_AD, AdsListener.State.REWARDED, info, null);
            AdsRewardListener listener = rewardListener;
            if (listener == null) return;
            // The reward and the close can arrive in either order; the second clears the listener.
            listener.rewarded = true;
            // Example: reward first sets rewarded, closed is still false, so the listener stays;
            // the close then sees rewarded and clears it. Close first works the same way in
            // reverse.
            if (listener.closed) rewardListener = null;
            listener.reward("topon", info);
        }

        @Override
        public void onRewardedVideoAdClosed(ATAdInfo info) {
            onAdsListener(null, MixCore.ADsType.REWARD_AD, AdsListener.State.CLOSE, info, null);
            AdsRewardListener listener = rewardListener;
            if (listener != null) {
                listener.closed = true;
                if (listener.rewarded) rewardListener = null;
                listener.action(MixCore.ResultCode.CLOSE, null, null, "topon", info);
            }
            // The next rewarded ad is loaded after every close, whether or not a listener was
            // pending.
            rewardVideoAd.load();
        }
    }
}
