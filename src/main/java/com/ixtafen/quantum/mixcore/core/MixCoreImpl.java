/*
 * Implements MixCore by choosing one platform delegate at construction and forwarding every call
 * to it, adding argument checks and shared gating around the ad calls. The has-calls check the
 * settings' enable flag, then the check-ctrl state, then the has-ads filter, before asking the
 * delegate. The show-calls check only the enable flag, and they notify the show-ads filter once
 * the delegate reports a shown ad. Activity lifecycle events go both to the delegate and to
 * InternalUtils. onResume also refreshes the ad switches from online parameters, throttled by
 * lastUpdateOnlineParams.
 */
package com.ixtafen.quantum.mixcore.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ixtafen.quantum.mixcore.core.filter.MixCoreAction2;
import com.ixtafen.quantum.mixcore.core.internal.InternalUtils;
import com.ixtafen.quantum.mixcore.core.listener.SingleAdsListener;
import com.ixtafen.quantum.mixcore.huawei.MixCoreHuaweiImpl;
import com.ixtafen.quantum.mixcore.max.MixCoreMaxImpl;
import com.ixtafen.quantum.mixcore.parameters.MixCoreParameters;
import com.ixtafen.quantum.mixcore.sdk.MixCoreSDKImpl;
import com.ixtafen.quantum.mixcore.topon.MixCoreTopOnImpl;

import java.util.Objects;

final class MixCoreImpl implements MixCore {
    
    /**
     * Set once by init during construction and never replaced. Every MixCore call here, including
     * getSettings and currentPlatform, is answered by it.
     */
    private MixCodeDelegate<? extends MixCoreGlobalSettings> delegate;
    
    /**
     * Wall-clock time in milliseconds of the last online-parameter refresh. Starting at 0 lets the
     * first onResume refresh at once, because the current time is far more than 30 seconds past 0.
     */
    private long lastUpdateOnlineParams = 0L;

    MixCoreImpl(int platform) {
        init(platform);
    }

    /**
     * Any platform other than HUAWEI, MAX or TOP_ON (UNKNOWN and SDK too) gets MixCoreSDKImpl.
     */
    private void init(int platform) {
        // The default branch is written first, but it still catches only values that no case
        // lists.
        switch (platform) {
            default -> delegate = new MixCoreSDKImpl(this);
            case Platform.TOP_ON -> delegate = new MixCoreTopOnImpl(this);
            case Platform.HUAWEI -> delegate = new MixCoreHuaweiImpl(this);
            case Platform.MAX -> delegate = new MixCoreMaxImpl(this);
        }
    }

    @Override
    public final void initialize(@NonNull Application application) {
        Objects.requireNonNull(application);
        // The delegate initializes before its settings are read. The online-params check below
        // therefore sees whatever the delegate and MixCoreX's first callback have set.
        delegate.initialize(application);
        var settings = delegate.getSettings();
        // Applies only in MIX_CORE_PARAMETERS mode. Platforms outside 0 to 4 leave the
        // MixCoreParameters mode unchanged, and the getInstance result is discarded.
        if (settings.isEnableOnlineParams() && settings.getOnlineParamsMode() == MixCoreGlobalSettings.OnlineParamsMode.MIX_CORE_PARAMETERS) {
          switch (currentPlatform()) {
              case Platform.SDK, Platform.MAX ->
                      MixCoreParameters.setMode(1);
              case Platform.UNKNOWN, Platform.HUAWEI, Platform.TOP_ON ->
                      MixCoreParameters.setMode(2);
          }
          MixCoreParameters.getInstance();
        }
    }

    @NonNull
    @Override
    public final MixCoreGlobalSettings getSettings() {
        return delegate.getSettings();
    }

    @Override
    public final int currentPlatform() {
        return delegate.currentPlatform();
    }

    @MainThread
    @NonNull
    @Override
    public final Context install(@NonNull Context base,
                                 @NonNull Activity activity,
                                 @NonNull MixCoreInstallSettings installSettings) {
        Objects.requireNonNull(base);
        Objects.requireNonNull(activity);
        Objects.requireNonNull(installSettings);
        // Null arguments fail here before reaching the delegate. The Context the delegate returns
        // is handed straight back to the caller.
        return delegate.install(base, activity, installSettings);
    }

    @MainThread
    @Override
    public final void cleanAllRequestRewardAdObservers(@NonNull Context context) {
        Objects.requireNonNull(context);
        // This call looks the context up with MixCoreContext.get, while the ad calls below use
        // MixCoreContext.require.
        var iCtx = MixCoreContext.get(context);
        delegate.cleanAllRequestRewardAdObservers(iCtx, context);
    }

    @MainThread
    @Override
    public final boolean hasBanner(@NonNull Context context) {
        Objects.requireNonNull(context);
        // Gates run in a fixed order: the banner switch first, then the check-ctrl state, which is
        // consulted only when the settings enable it, then the has-ads filter, and only then the
        // delegate. hasInterstitial and hasRewardAd follow the same order, each with its own
        // switch.
        var internalSettings = delegate.getSettings();
        if (!internalSettings.isEnableBanner()) return false;
        if (internalSettings.isEnableCheckCtrl()
                && delegate.getCheckCtrl()) {
            return false;
        }

        var iCtx = MixCoreContext.require(context);
        var accept = InternalUtils.acceptHasAdsFilter(
                internalSettings.getHasAdsFilter(), this, ADsType.BANNER, iCtx, context);
        if (!accept) return false;
        return delegate.hasBanner(iCtx, context);
    }

    @MainThread
    @Override
    public int showBanner(@NonNull Context context, @NonNull ViewGroup parent, boolean autoHeight) {
        return showBanner(context, parent, autoHeight, null);
    }

    @MainThread
    @Override
    public final int showBanner(@NonNull Context context,
                                @NonNull ViewGroup parent,
                                boolean autoHeight,
                                @Nullable SingleAdsListener listener) {
        Objects.requireNonNull(context);
        Objects.requireNonNull(parent);
        // Unlike hasBanner, showing skips the check-ctrl and has-ads filter gates. A disabled
        // banner returns height 0 without reaching the delegate.
        var internalSettings = delegate.getSettings();
        if (!internalSettings.isEnableBanner()) return 0;

        var iCtx = MixCoreContext.require(context);
        var height = delegate.showBanner(iCtx, context, parent, autoHeight, listener);
        // The show filter is told only when the delegate reports a positive height: 50 notifies
        // it, while 0 does not. The filter receives the activity held by the MixCoreContext, not
        // the context passed in.
        if (height > 0) {
            InternalUtils.acceptShowAdsFilter(
                    internalSettings.getShowAdsFilter(),
                    this,
                    ADsType.BANNER,
                    iCtx,
                    iCtx.getActivity()
            );
        }
        return height;
    }

    @MainThread
    @Override
    public final void hideBanner(@NonNull Context context) {
        Objects.requireNonNull(context);
        var iCtx = MixCoreContext.require(context);
        delegate.hideBanner(iCtx, context);
    }

    @MainThread
    @Override
    public final boolean hasInterstitial(@NonNull Context context) {
        Objects.requireNonNull(context);
        var internalSettings = delegate.getSettings();
        if (!internalSettings.isEnableInterstitial()) return false;
        if (internalSettings.isEnableCheckCtrl()
                && delegate.getCheckCtrl()) {
            return false;
        }

        var iCtx = MixCoreContext.require(context);
        var accept = InternalUtils.acceptHasAdsFilter(
                internalSettings.getHasAdsFilter(), this, ADsType.INTERSTITIAL, iCtx, context);
        if (!accept) return false;
        return delegate.hasInterstitial(iCtx, context);
    }

    @MainThread
    @Override
    public void showInterstitial(@NonNull Context context) {
        // Defaults to a normal, non-special click with no listener.
        showInterstitial(context, false, null);
    }

    @MainThread
    @Override
    public void showInterstitial(@NonNull Context context, boolean isSpecialClick) {
        showInterstitial(context, isSpecialClick, null);
    }

    @MainThread
    @Override
    public final void showInterstitial(@NonNull Context context,
                                       boolean isSpecialClick,
                                       @Nullable SingleAdsListener listener) {
        Objects.requireNonNull(context);
        var internalSettings = delegate.getSettings();
        // Returns silently when interstitials are switched off. The show filter runs only when the
        // delegate returns true.
        if (!internalSettings.isEnableInterstitial()) return;

        var iCtx = MixCoreContext.require(context);
        var result = delegate.showInterstitial(iCtx, context, isSpecialClick, listener);
        if (result) {
            InternalUtils.acceptShowAdsFilter(
                    internalSettings.getShowAdsFilter(),
                    this,
                    ADsType.INTERSTITIAL,
                    iCtx,
                    iCtx.getActivity());
        }
    }

    @MainThread
    @Override
    public boolean hasRewardAd(@NonNull Context context) {
        // autoRequest defaults to false.
        return hasRewardAd(context, false);
    }

    @MainThread
    @Override
    public final boolean hasRewardAd(@NonNull Context context, boolean autoRequest) {
        Objects.requireNonNull(context);
        var internalSettings = delegate.getSettings();
        if (!internalSettings.isEnableReward()) return false;
        if (internalSettings.isEnableCheckCtrl()
                && delegate.getCheckCtrl()) {
            return false;
        }

        var iCtx = MixCoreContext.require(context);
        var accept = InternalUtils.acceptHasAdsFilter(
                internalSettings.getHasAdsFilter(), this, ADsType.REWARD_AD, iCtx, context);
        if (!accept) return false;
        return delegate.hasRewardAd(iCtx, context, autoRequest);
    }

    @MainThread
    @NonNull
    @Override
    public final MixCoreDisposable requestRewardAd(@NonNull Context context, @NonNull MixCoreAction2<Context, Boolean> observer) {
        // Requesting has no enable-flag or check-ctrl gate. The delegate's disposable is returned
        // as it is.
        Objects.requireNonNull(context);
        Objects.requireNonNull(observer);
        var iCtx = MixCoreContext.require(context);
        return delegate.requestRewardAd(iCtx, context, observer);
    }

    @MainThread
    @Override
    public void showRewardAd(@NonNull Context context, @NonNull MixCoreOnAdRewardListener listener) {
        showRewardAd(context, listener, null);
    }

    @MainThread
    @Override
    public final void showRewardAd(@NonNull Context context,
                                   @NonNull MixCoreOnAdRewardListener listener,
                                   @Nullable MixCoreOnAdActionListener actionListener) {
        Objects.requireNonNull(context);
        Objects.requireNonNull(listener);
        var internalSettings = delegate.getSettings();
        // When reward ads are disabled, the method returns without reaching the delegate or the
        // listener. The show filter is notified only when the delegate returns true.
        if (!internalSettings.isEnableReward()) return;

        var iCtx = MixCoreContext.require(context);
        var result = delegate.showRewardAd(iCtx, context, listener, actionListener);
        if (result) {
            InternalUtils.acceptShowAdsFilter(
                    internalSettings.getShowAdsFilter(),
                    this,
                    ADsType.REWARD_AD,
                    iCtx,
                    iCtx.getActivity());
        }
    }

    @WorkerThread
    @NonNull
    @Override
    public final String getOnlineParams(@NonNull String key) {
        // isNullOrTrue and interstitialTime rely on this @NonNull return, because they trim the
        // value without a null check.
        return delegate.getOnlineParams(key);
    }

    @MainThread
    @Override
    public final boolean getCheckCtrl() {
        return delegate.getCheckCtrl();
    }

    @MainThread
    @Override
    public final int getBannerHeight(@NonNull Context context) {
        Objects.requireNonNull(context);
        return delegate.getBannerHeight(context);
    }

    @MainThread
    @Override
    public final void onCreate(@NonNull Activity activity) {
        Objects.requireNonNull(activity);
        // The delegate goes first, then the InternalUtils lifecycle hooks. onDestroy runs the same
        // two steps in reverse order.
        delegate.onCreate(activity);
        InternalUtils.onLifecycleCreate(this, activity);
    }

    @MainThread
    @Override
    public final void onDestroy(@NonNull Activity activity) {
        Objects.requireNonNull(activity);
        InternalUtils.onLifecycleDestroy(this, activity);
        delegate.onDestroy(activity);
    }

    @MainThread
    @Override
    public final void onResume(@NonNull Activity activity) {
        Objects.requireNonNull(activity);
        // After the delegate and the hooks have run, online parameters may switch ad types on or
        // off. This happens only when online params and online-parameter control are both enabled.
        delegate.onResume(activity);
        InternalUtils.onLifecycleResume(this, activity);
        var settings = delegate.getSettings();
        if (settings.isEnableOnlineParams() && settings.isEnableOnlineParameterControl()) {
            applyOnlineParameterControl(settings);
        }
    }

    @MainThread
    @Override
    public final void onPause(@NonNull Activity activity) {
        Objects.requireNonNull(activity);
        delegate.onPause(activity);
        InternalUtils.onLifecyclePause(this, activity);
    }

    private void applyOnlineParameterControl(@NonNull MixCoreGlobalSettings settings) {
        // Math.abs keeps the window in force in both directions. For example, with
        // lastUpdateOnlineParams at 100000 and now at 85000 after a clock change, the difference
        // of 15000 still skips the refresh. The timestamp is stored before any value is fetched.
        var now = System.currentTimeMillis();
        // Online parameters are re-applied at most once every 30 seconds.
        if (Math.abs(now - lastUpdateOnlineParams) < 30 * 1000) return;
        lastUpdateOnlineParams = now;
        if (settings.isDebug()) Log.i(TAG, "applyOnlineParameterControl");

        @NonNull
        String param;

        // Each switch key turns its ad type on unless its value is something other than empty, "1"
        // or "true", so an empty value keeps that ad type enabled. The keys are read in a fixed
        // order, and each raw value is logged when debug is on.
        param = delegate.getOnlineParams("ew_video_switch");
        settings.setEnableReward(isNullOrTrue(param));
        if (settings.isDebug()) Log.i(TAG, "Online param (ew_video_switch): " + param);

        param = delegate.getOnlineParams("ew_interstitial_switch");
        settings.setEnableInterstitial(isNullOrTrue(param));
        if (settings.isDebug()) Log.i(TAG, "Online param (ew_interstitial_switch): " + param);

        param = delegate.getOnlineParams("ew_banner_switch");
        settings.setEnableBanner(isNullOrTrue(param));
        if (settings.isDebug()) Log.i(TAG, "Online param (ew_banner_switch): " + param);

        // The interstitial interval changes only when this value parses as an int.
        param = delegate.getOnlineParams("ew_interstitial_time_limited");
        interstitialTime(settings, param);
        if (settings.isDebug()) Log.i(TAG, "Online param (ew_interstitial_time_limited): " + param);

    }

    /**
     * Trims the value, then matches exactly and case-sensitively. "", " 1 " and "true" give true,
     * while "0", "false" and "TRUE" give false.
     */
    private static boolean isNullOrTrue(@NonNull String param) {
        param = param.trim();
        return param.isEmpty() || param.equals("1") || param.equals("true");
    }

    private static void interstitialTime(@NonNull MixCoreGlobalSettings settings,
                                            @NonNull String param) {
        // An empty value leaves the current interval alone. "45" sets 45, while a value such as
        // "4.5" fails to parse, is ignored, and also leaves the interval unchanged.
        param = param.trim();
        if (param.isEmpty()) return;
        try {
            settings.setInterstitialInterval(Integer.parseInt(param));
        } catch (Exception ignored) { }
    }
    
}
