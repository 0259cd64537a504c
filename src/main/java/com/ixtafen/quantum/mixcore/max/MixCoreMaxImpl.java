/*
 * Adapts the MixCore delegate contract to AppLovin MAX. Every ad call first makes sure the
 * AppLovin SDK has been started once. Banner and interstitial work then goes to per-context
 * services stored in each context's PrivateContext, and rewarded work goes to one shared
 * RewardAdImpl. install registers a BannerService for the installed context. The interstitial
 * service is created on first use, or in onCreate when the install settings ask for preloading.
 * onCreate and onDestroy keep the contexts set in step with live activities, and SDK callbacks
 * reach the app-wide AdsListener through onAdsListener.
 */
package com.ixtafen.quantum.mixcore.max;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArraySet;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.ixtafen.quantum.mixcore.core.MixCodeDelegate;
import com.ixtafen.quantum.mixcore.core.MixCore;
import com.ixtafen.quantum.mixcore.core.MixCoreContext;
import com.ixtafen.quantum.mixcore.core.MixCoreDisposable;
import com.ixtafen.quantum.mixcore.core.MixCoreInstallSettings;
import com.ixtafen.quantum.mixcore.core.MixCoreOnAdActionListener;
import com.ixtafen.quantum.mixcore.core.MixCoreOnAdRewardListener;
import com.ixtafen.quantum.mixcore.core.filter.MixCoreAction2;
import com.ixtafen.quantum.mixcore.core.internal.InternalUtils;
import com.ixtafen.quantum.mixcore.core.internal.ManagedLifecycle;
import com.ixtafen.quantum.mixcore.core.internal.PrivateContext;
import com.ixtafen.quantum.mixcore.core.internal.RequestRewardAdDisposable;
import com.ixtafen.quantum.mixcore.core.listener.AdsListener;
import com.ixtafen.quantum.mixcore.core.listener.SingleAdsListener;

import java.util.Objects;

public class MixCoreMaxImpl extends MixCodeDelegate<MixCoreGlobalSettingsForMax> {

    /**
     * Shared with RewardAdImpl, which reads the reward unit id and the revenue listener from it.
     */
    final MixCoreGlobalSettingsForMax settings = new MixCoreGlobalSettingsForMax();
    /**
     * Holds the contexts of activities between onCreate and onDestroy; as a set, a repeated
     * onCreate keeps a single entry. RewardAdImpl hands it to InternalUtils.acceptRewardObservers
     * so load results reach observers in every live context.
     */
    final ArraySet<MixCoreContext> contexts = new ArraySet<>();
    /**
     * One rewarded ad for the whole app, not one per context.
     */
    private final RewardAdImpl rewardAd = new RewardAdImpl(this);
    SingleAdsListener interstitialListener;
    /**
     * Guards initialize(); initializedMax separately guards SDK startup, because lazy
     * initialization leaves the SDK unstarted until the first ad call or onCreate.
     */
    private boolean initialized;
    private boolean initializedMax;

    public MixCoreMaxImpl(MixCore mixCore) {
        super(mixCore);
    }

    @Override
    public int currentPlatform() {
        return MixCore.Platform.MAX;
    }

    @Override
    public boolean getCheckCtrl() {
        return false;
    }

    @Override
    public void initialize(Application application) {
        // A second call is a no-op even when the first one deferred SDK startup.
        if (initialized) return;
        initialized = true;
        // With lazy initialization, initializeProxy runs later from whichever ad method or
        // onCreate comes first.
        if (!settings.isLazyInitialize())
            initializeProxy(application);
    }

    @NonNull
    @Override
    public MixCoreGlobalSettingsForMax getSettings() {
        return settings;
    }

    @NonNull
    @Override
    public Context install(Context context, Activity activity, MixCoreInstallSettings installSettings) {
        Context installedContext = MixCoreContext.install(context, activity, installSettings);
        if (installSettings.isAutoManager()) {
            ManagedLifecycle.install(mixCore, context, activity);
        }

        // MixCoreContext.install returns the context to use from here on; requireNonNull asserts
        // that a MixCoreContext can be found from it.
        MixCoreContext mixCoreContext = Objects.requireNonNull(MixCoreContext.get(installedContext));
        // The banner service is registered at install time, which is what lets showBanner use
        // requireNonNull on the lookup.
        mixCoreContext.getPrivateContext().addService(BannerService.NAME,
                new BannerService(this), mixCoreContext);

        return installedContext;
    }

    @Override
    public boolean hasBanner(@NonNull MixCoreContext mixCoreContext, @NonNull Context acquireContext) {
        return true;
    }

    @Override
    public int showBanner(@NonNull MixCoreContext mixCoreContext, @NonNull Context acquireContext, @NonNull ViewGroup container, boolean autoHeight, SingleAdsListener listener) {
        initializeProxy(mixCoreContext.getActivity());
        BannerService service = (BannerService) Objects.requireNonNull(mixCoreContext.getPrivateContext().getService(BannerService.NAME));
        // When a banner view is already attached to a parent, the cached size is returned without
        // loading another banner, so repeated calls do not stack banners.
        if (service.referenceParent != null && service.referenceBannerView != null) return service.size;
        return service.showBanner(mixCoreContext, mixCoreContext.getActivity(), container, settings, autoHeight, listener);
    }

    @Override
    public void hideBanner(@NonNull MixCoreContext mixCoreContext, @NonNull Context acquireContext) {
        initializeProxy(mixCoreContext.getActivity());
        BannerService service = (BannerService) mixCoreContext.getPrivateContext().getService(BannerService.NAME);
        // Unlike showBanner, hiding tolerates a context that has no banner service.
        if (service == null) return;
        service.hide();
    }

    @Override
    public boolean hasInterstitial(@NonNull MixCoreContext mixCoreContext, @NonNull Context acquireContext) {
        initializeProxy(mixCoreContext.getActivity());
        InterstitialService service = getOrAddInterstitialService(mixCoreContext);
        // A finishing activity yields no service, which is reported here as "no interstitial".
        if (service == null) return false;
        return service.hasInterstitial(mixCoreContext);
    }

    @Override
    public boolean showInterstitial(@NonNull MixCoreContext mixCoreContext, @NonNull Context acquireContext, boolean ignoreInterval, SingleAdsListener listener) {
        initializeProxy(mixCoreContext.getActivity());
        InterstitialService service = getOrAddInterstitialService(mixCoreContext);
        // The same finishing-activity case is an error when showing.
        if (service == null) throw new IllegalStateException("Activity is finished.");
        return service.showInterstitial(mixCoreContext, ignoreInterval, listener);
    }

    @Override
    public boolean hasRewardAd(@NonNull MixCoreContext mixCoreContext, @NonNull Context acquireContext, boolean tryReloadIfDoesNot) {
        initializeProxy(mixCoreContext.getActivity());
        // MaxRewardedAd holds an activity reference, so it is pointed at the caller's activity
        // before has() may start a load with it.
        MaxRewardedAd.updateActivity(mixCoreContext.getActivity());
        return rewardAd.has(mixCoreContext, tryReloadIfDoesNot);
    }

    @NonNull
    @Override
    public MixCoreDisposable requestRewardAd(@NonNull MixCoreContext mixCoreContext, @NonNull Context acquireContext, @Nullable MixCoreAction2<Context, Boolean> observer) {
        initializeProxy(mixCoreContext.getActivity());
        RequestRewardAdDisposable disposable = new RequestRewardAdDisposable(acquireContext, mixCoreContext, observer);
        MaxRewardedAd.updateActivity(mixCoreContext.getActivity());
        // When the ad is ready, the observer gets true synchronously, before the disposable is
        // returned. Otherwise it is queued in the context's reward observers, and RewardAdImpl's
        // load callbacks later deliver true or false to it.
        if (rewardAd.has(mixCoreContext, false)) {
            disposable.call(true);
        } else {
            mixCoreContext.getPrivateContext().addToRewardObservers(disposable);
            rewardAd.tryReload();
        }
        return disposable;
    }

    @Override
    public boolean showRewardAd(@NonNull MixCoreContext mixCoreContext, @NonNull Context acquireContext, MixCoreOnAdRewardListener rewardListener, MixCoreOnAdActionListener actionListener) {
        initializeProxy(mixCoreContext.getActivity());
        return rewardAd.show(mixCoreContext, rewardListener, actionListener);
    }

    @Override
    public int getBannerHeight(@NonNull Context context) {
        // Adaptive banner size needs an Activity. One is taken from the context itself, then from
        // its MixCoreContext, then from InternalUtils. The adaptive height in dp is converted to
        // pixels, and the method throws when no activity is found.
        if (context instanceof Activity) return AppLovinSdkUtils.dpToPx(context, MaxAdFormat.BANNER.getAdaptiveSize((Activity) context).getHeight());
        MixCoreContext mixCoreContext = MixCoreContext.get(context);
        if (mixCoreContext != null) return AppLovinSdkUtils.dpToPx(context, MaxAdFormat.BANNER.getAdaptiveSize(mixCoreContext.getActivity()).getHeight());
        Activity activity = InternalUtils.getActivity(context);
        if (activity != null) return AppLovinSdkUtils.dpToPx(activity, MaxAdFormat.BANNER.getAdaptiveSize((activity)).getHeight());
        throw new IllegalStateException("Context is bad!");
    }

    @Override
    public void onCreate(@NonNull Activity activity) {
        MixCoreContext context = MixCoreContext.require(activity);
        // The SDK is started before the interstitial and rewarded preloads below, which depend on
        // it.
        initializeProxy(activity);
        MixCoreInstallSettings settings = context.getSettings();
        if (settings.isLoadInterstitial()) getOrAddInterstitialService(context);
        if (settings.isLoadRewardAd()) rewardAd.load(activity);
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
        // Activities that were never installed have no MixCoreContext and are skipped.
        MixCoreContext context = MixCoreContext.get(Objects.requireNonNull(activity));
        if (context == null) return;
        // The private context, which holds the banner and interstitial services and the queued
        // reward observers, is cleaned before the context leaves the set, so later reward
        // callbacks no longer reach it.
        context.getPrivateContext().clean();
        contexts.remove(context);
    }

    /**
     * Reports an SDK event to the app-wide AdsListener; nothing is built when no listener is set.
     * The ad type selects the current unit id, and the network name falls back to "max" when there
     * is no ad or the ad has no network name.
     */
    void onAdsListener(int adsType, int state, @Nullable MaxAd maxAd, @Nullable Throwable e) {
        final AdsListener listener = settings.getAdsListener();
        if (listener == null) return;
        String unitId;
        switch (adsType) {
            case MixCore.ADsType.BANNER:
                unitId = settings.currentBannerId();
                break;
            case MixCore.ADsType.INTERSTITIAL:
                unitId = settings.currentInterstitialId();
                break;
            case MixCore.ADsType.REWARD_AD:
                unitId = settings.currentRewardId();
                break;
            default:
                unitId = "Unknown";
                break;
        }
        listener.onAdsListener(new AdsListener.AdsInfo(
                mixCore, adsType, state,
                maxAd == null || maxAd.getNetworkName() == null ?
                        "max" : maxAd.getNetworkName(),
                unitId, e, maxAd));
    }

    /**
     * The unlocked check keeps later calls cheap, and the check inside the lock lets only one
     * thread start the SDK. The flag is set before the SDK calls, so they run at most once even if
     * they throw.
     */
    private void initializeProxy(Context context) {
        if (initializedMax) return;
        synchronized (this) {
            if (initializedMax) return;
            initializedMax = true;
            AppLovinSdk.getInstance(context).setMediationProvider("max");
            AppLovinSdk.initializeSdk(context, appLovinSdkConfiguration ->
                    Log.d("MixCore", "AppLovinSdk initialized."));
        }
    }

    private InterstitialService getOrAddInterstitialService(MixCoreContext mixCoreContext) {
        // Returns null for a finishing activity; callers decide what that means (false from
        // hasInterstitial, an exception from showInterstitial).
        if (mixCoreContext.getActivity().isFinishing()) return null;
        PrivateContext privateContext = mixCoreContext.getPrivateContext();
        InterstitialService interstitialService = (InterstitialService) privateContext.getService(InterstitialService.NAME);
        // Created once per context and stored there, so later calls reuse the same service.
        if (interstitialService == null) {
            interstitialService = new InterstitialService(this);
            privateContext.addService(InterstitialService.NAME, interstitialService, mixCoreContext);
        }
        return interstitialService;
    }
}
