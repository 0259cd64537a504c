/*
 * Owns the banner of one MixCoreContext and relays its load, fail, show, click and close events to
 * MixCoreTopOnImpl.onAdsListener together with the per-call listener. showBanner creates a new
 * view sized from the settings, adds it to the container and starts its load; hide detaches and
 * destroys it, and onDestroy reuses hide. MixCoreTopOnImpl reads bannerView to refuse a second
 * show while a view exists, and size to answer that call.
 */
package com.ixtafen.quantum.mixcore.topon;

import android.app.Activity;
import android.view.ViewGroup;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.ixtafen.quantum.mixcore.core.MixCore;
import com.ixtafen.quantum.mixcore.core.MixCoreContext;
import com.ixtafen.quantum.mixcore.core.internal.PrivateContext;
import com.ixtafen.quantum.mixcore.core.listener.AdsListener;
import com.ixtafen.quantum.mixcore.core.listener.SingleAdsListener;

/**
 * The banner of one MixCoreContext. Each show builds and loads a new banner view in the container;
 * hide removes and destroys it.
 */
final class BannerService implements PrivateContext.Service, ATBannerListener {

    private final MixCoreTopOnImpl mixCore;
    /**
     * Non-null exactly while a view from showBanner has not been hidden.
     */
    ATBannerView bannerView;
    private SingleAdsListener listener;
    /**
     * Height in px of the last banner shown; hide leaves it unchanged.
     */
    int size = 0;

    BannerService(MixCoreTopOnImpl mixCore) {
        this.mixCore = mixCore;
    }

    @Override
    public void onCreate(MixCoreContext mixCoreContext) {
    }

    /**
     * Returns the banner height in px; with auto the container is resized to the banner.
     */
    int showBanner(Activity activity, ViewGroup parent, boolean auto, SingleAdsListener listener) {
        MixCoreGlobalSettingsForTopOn settings = mixCore.settings;
        this.listener = listener;
        float density = activity.getResources().getDisplayMetrics().density;
        // Example: a width of 320 dp at density 3 gives 960 px; 0 or less gives MATCH_PARENT.
        int widthPx = settings.getBannerWidth() > 0 ?
                Math.round(settings.getBannerWidth() * density) : ViewGroup.LayoutParams.MATCH_PARENT;
        // With the default 50 dp at density 3 the banner is 150 px high.
        int heightPx = Math.round(settings.getBannerHeight() * density);
        bannerView = new ATBannerView(activity);
        // currentId throws when no banner placement id is set.
        bannerView.setPlacementId(settings.currentId(MixCore.ADsType.BANNER));
        // The listener is attached before the view is added and loaded, so no load event is
        // missed.
        bannerView.setBannerAdListener(this);
        parent.addView(bannerView, new ViewGroup.LayoutParams(widthPx, heightPx));
        bannerView.loadAd();
        size = heightPx;
        ViewGroup.LayoutParams params = parent.getLayoutParams();
        // The container is resized only with auto and when it already has layout params.
        if (auto && params != null) {
            params.height = heightPx;
            parent.setLayoutParams(params);
        }
        return heightPx;
    }

    void hide() {
        if (bannerView != null) {
            // The view is removed only when its parent is a ViewGroup; it is destroyed in any
            // case.
            if (bannerView.getParent() instanceof ViewGroup)
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            bannerView.destroy();
        }
        // Clearing the view lets the next showBanner build a new one, and clearing the listener
        // sends later events with a null per-call listener.
        bannerView = null;
        listener = null;
    }

    @Override
    public void onDestroy() {
        hide();
    }

    @Override
    public void onBannerLoaded() {
        // Load and fail events carry no ATAdInfo; show, click and close pass theirs on.
        mixCore.onAdsListener(listener, MixCore.ADsType.BANNER, AdsListener.State.LOADED, null, null);
    }

    @Override
    public void onBannerFailed(AdError error) {
        mixCore.onAdsListener(listener, MixCore.ADsType.BANNER, AdsListener.State.FAILED, null, MixCoreTopOnImpl.toThrowable(error));
    }

    @Override
    public void onBannerShow(ATAdInfo info) {
        mixCore.onAdsListener(listener, MixCore.ADsType.BANNER, AdsListener.State.SHOW, info, null);
    }

    @Override
    public void onBannerClicked(ATAdInfo info) {
        mixCore.onAdsListener(listener, MixCore.ADsType.BANNER, AdsListener.State.CLICKED, info, null);
    }

    @Override
    public void onBannerClose(ATAdInfo info) {
        mixCore.onAdsListener(listener, MixCore.ADsType.BANNER, AdsListener.State.CLOSE, info, null);
    }
}
