/*
 * Shows AppLovin MAX adaptive banners inside a caller-given parent view. Banner events go to the
 * MixCore-wide listener through mixCore.onAdsListener, and also to the listener passed to the
 * latest showBanner. showBanner creates or reuses a MaxAdView, adds it at the adaptive height,
 * starts loading, and keeps weak references so that hide can detach it later. When settings ask
 * for a strong reference, the view is kept and reused across calls and is destroyed only in
 * onDestroy. showBanner and hide hold the instance lock, but the SDK callbacks read the listener
 * field without it.
 */
package com.ixtafen.quantum.mixcore.max;

import android.app.Activity;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.ixtafen.quantum.mixcore.core.MixCore;
import com.ixtafen.quantum.mixcore.core.MixCoreContext;
import com.ixtafen.quantum.mixcore.core.internal.PrivateContext;
import com.ixtafen.quantum.mixcore.core.listener.AdsListener;
import com.ixtafen.quantum.mixcore.core.listener.SingleAdsListener;

import java.lang.ref.WeakReference;

final class BannerService implements PrivateContext.Service, MaxAdViewAdListener {

    static final String NAME = "BS";
    final private MixCoreMaxImpl mixCore;
    final private int type = MixCore.ADsType.BANNER;

    WeakReference<MaxAdView> referenceBannerView;
    WeakReference<ViewGroup> referenceParent;
    private MaxAdView strongBannerView;
    private SingleAdsListener listener;
    /**
     * Last banner height in pixels set by showBanner; hide does not reset it.
     */
    int size = 0;

    public BannerService(MixCoreMaxImpl mixCore) {
        this.mixCore = mixCore;
    }

    @Override
    public final void onCreate(MixCoreContext mixCoreContext) {
    }

    synchronized int showBanner(MixCoreContext mixCoreContext, Activity activity, ViewGroup parent, MixCoreGlobalSettingsForMax settings, boolean auto, SingleAdsListener listener) {
        // Adaptive banner height in dp for this activity's width.
        final int heightDp = MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight();
        this.listener = listener;
        // A view kept from an earlier call is reused instead of creating and loading a fresh unit.
        MaxAdView bannerView = strongBannerView == null ? newMaxAdView(activity, settings) : strongBannerView;
        if (mixCoreContext.getSettings().isBannerStrongReference()) {
            strongBannerView = bannerView;
        }
        bannerView.setListener(this);

        int heightPx = AppLovinSdkUtils.dpToPx(activity, heightDp);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx);
        // Android's addView requires the view to have no parent, so a reused strong view must have
        // been removed by hide before showBanner runs again.
        parent.addView(bannerView, params);
        bannerView.loadAd();

        referenceBannerView = new WeakReference<>(bannerView);
        referenceParent = new WeakReference<>(parent);

        // For example, a 50 dp banner at density 3 gives 150 px, which is both stored in size and
        // returned.
        size = heightPx;
        // With auto, the parent is resized to full width and the banner height; a parent with no
        // layout params is left as it is.
        if (auto) {
            params = parent.getLayoutParams();
            if (params != null) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = heightPx;
                parent.setLayoutParams(params);
            }
        }

        return heightPx;
    }

    /**
     * Detaches the banner and clears the listener, so later SDK callbacks reach only the
     * MixCore-wide listener.
     */
    synchronized void hide() {
        if (referenceBannerView != null && referenceParent != null) {
            MaxAdView bannerView = referenceBannerView.get();
            ViewGroup parent = referenceParent.get();
            if (bannerView != null && parent != null) {
                parent.removeView(bannerView);
                // Repeats the removal while the view still reports a parent; any exception from it
                // is ignored.
                try {
                    if (bannerView.getParent() != null) {
                        parent.removeView(bannerView);
                    }
                } catch (Exception ignore) {
                }
                // A view not kept strongly is never shown again, so it is released here.
                if (bannerView != strongBannerView) bannerView.destroy();
            }
        }
        referenceBannerView = null;
        referenceParent = null;
        listener = null;
    }


    /**
     * hide runs first so the shown view is detached before the kept strong view is destroyed and
     * dropped.
     */
    @Override
    public final void onDestroy() {
        hide();
        if (strongBannerView != null) strongBannerView.destroy();
        strongBannerView = null;
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        mixCore.onAdsListener(type, AdsListener.State.LOADED, ad, null);
        onSingleAdsListener(AdsListener.State.LOADED, ad, null);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        // The MaxError becomes an IllegalStateException whose message holds the SDK code and
        // message.
        Throwable throwable = new IllegalStateException("Code: " + error.getCode() + ", " + error.getMessage());
        mixCore.onAdsListener(type, AdsListener.State.FAILED, null, throwable);
        onSingleAdsListener(AdsListener.State.FAILED, null, throwable);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Throwable throwable = new IllegalStateException("Code: " + error.getCode() + ", " + error.getMessage());
        // The failed ad is not passed on, so nativeObj is null in both events.
        mixCore.onAdsListener(type, AdsListener.State.FAILED, null, throwable);
        onSingleAdsListener(AdsListener.State.FAILED, null, throwable);
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        mixCore.onAdsListener(type, AdsListener.State.CLICKED, ad, null);
        onSingleAdsListener(AdsListener.State.CLICKED, ad, null);
    }

    /**
     * Displayed, hidden, expanded and collapsed produce no events, so banners never report SHOW or
     * CLOSE.
     */
    @Override
    public void onAdDisplayed(MaxAd ad) {
    }

    @Override
    public void onAdHidden(MaxAd ad) {
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
    }

    /**
     * Every new view shares the single revenue listener held by settings.
     */
    private MaxAdView newMaxAdView(Activity activity, MixCoreGlobalSettingsForMax settings) {
        MaxAdView adView = new MaxAdView(settings.currentBannerId(), activity);
        adView.setRevenueListener(settings.getRevenueListener(mixCore));
        return adView;
    }

    /**
     * Copies the field to a local first, so a hide that runs between the check and the call cannot
     * cause a NullPointerException.
     */
    private void onSingleAdsListener(int state, MaxAd ad, Throwable throwable) {
        SingleAdsListener listener = this.listener;
        if (listener == null) return;
        // The name falls back to "max" when there is no ad or no network name, and adId is read
        // from settings when the event fires.
        AdsListener.AdsInfo adsInfo = new AdsListener.AdsInfo(
                mixCore.current(),
                type,
                state,
                ad != null && ad.getNetworkName() != null ? ad.getNetworkName() : "max",
                mixCore.settings.currentBannerId(),
                throwable,
                ad
        );
        listener.onAdsListener(adsInfo);
    }
}
