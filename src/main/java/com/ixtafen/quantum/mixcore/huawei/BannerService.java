/*
 * Keeps the banner of one MixCoreContext as its PrivateContext service. showBanner makes and loads
 * a fresh BannerView and stores it with the per-call listener. The Huawei AdListener callbacks on
 * this object then report through MixCoreHuaweiImpl.onAdsListener. hide, which also runs on
 * destroy, detaches and destroys the view and drops both references, so the next show builds a new
 * banner.
 */
package com.ixtafen.quantum.mixcore.huawei;

import android.app.Activity;
import android.view.ViewGroup;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.banner.BannerView;
import com.ixtafen.quantum.mixcore.core.MixCore;
import com.ixtafen.quantum.mixcore.core.MixCoreContext;
import com.ixtafen.quantum.mixcore.core.internal.PrivateContext;
import com.ixtafen.quantum.mixcore.core.listener.AdsListener;
import com.ixtafen.quantum.mixcore.core.listener.SingleAdsListener;

/**
 * The banner of one MixCoreContext. Each show builds and loads a new 320x50 banner view in the
 * container; hide removes and destroys it.
 */
final class BannerService extends AdListener implements PrivateContext.Service {

    private final MixCoreHuaweiImpl mixCore;
    /**
     * Non-null while a banner is attached. MixCoreHuaweiImpl.showBanner reads it to avoid a second
     * show.
     */
    BannerView bannerView;
    private SingleAdsListener listener;
    /**
     * The last banner height in px, which is returned for repeated shows. hide does not reset it.
     */
    int size = 0;

    BannerService(MixCoreHuaweiImpl mixCore) {
        this.mixCore = mixCore;
    }

    @Override
    public void onCreate(MixCoreContext mixCoreContext) {
    }

    /**
     * Returns the banner height in px; with auto the container is resized to the banner.
     */
    int showBanner(Activity activity, ViewGroup parent, boolean auto, SingleAdsListener listener) {
        this.listener = listener;
        int heightPx = BannerAdSize.BANNER_SIZE_320_50.getHeightPx(activity);
        bannerView = new BannerView(activity);
        bannerView.setAdId(mixCore.settings.currentId(MixCore.ADsType.BANNER));
        bannerView.setBannerAdSize(BannerAdSize.BANNER_SIZE_320_50);
        bannerView.setAdListener(this);
        // The child gets a fixed height, the px height of the 320x50 size on this screen.
        parent.addView(bannerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
        bannerView.loadAd(new AdParam.Builder().build());
        // The size is stored after loadAd starts, so a later call that finds bannerView set
        // returns this height.
        size = heightPx;
        ViewGroup.LayoutParams params = parent.getLayoutParams();
        // The container is resized only when auto is set and it already has layout params. A
        // container without params keeps its size.
        if (auto && params != null) {
            params.height = heightPx;
            parent.setLayoutParams(params);
        }
        return heightPx;
    }

    void hide() {
        if (bannerView != null) {
            if (bannerView.getParent() instanceof ViewGroup)
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            bannerView.destroy();
        }
        // Cleared even when no view existed, so a second hide does nothing more.
        bannerView = null;
        listener = null;
    }

    @Override
    public void onDestroy() {
        hide();
    }

    @Override
    public void onAdLoaded() {
        // bannerView is read when the callback runs, so after hide it reports null.
        mixCore.onAdsListener(listener, MixCore.ADsType.BANNER, AdsListener.State.LOADED, bannerView, null);
    }

    @Override
    public void onAdFailed(int errorCode) {
        // The error code is reported as a throwable, and no ad object goes with it.
        mixCore.onAdsListener(listener, MixCore.ADsType.BANNER, AdsListener.State.FAILED, null, MixCoreHuaweiImpl.toThrowable(errorCode));
    }

    @Override
    public void onAdOpened() {
        // The opened callback counts as the shown event. Because bannerView is non-null here,
        // reportAds also pays an impression.
        mixCore.onAdsListener(listener, MixCore.ADsType.BANNER, AdsListener.State.SHOW, bannerView, null);
    }

    @Override
    public void onAdClicked() {
        mixCore.onAdsListener(listener, MixCore.ADsType.BANNER, AdsListener.State.CLICKED, bannerView, null);
    }

    @Override
    public void onAdClosed() {
        mixCore.onAdsListener(listener, MixCore.ADsType.BANNER, AdsListener.State.CLOSE, bannerView, null);
    }
}
