/*
 * Abstract holder of the ad settings a delegate shares: on/off flags, the interstitial interval in
 * seconds, the online-parameter mode and an AdsListener. It also holds revenue listeners,
 * lifecycle callbacks and two filter sets for the has-ad and show-ad checks, ordered by sortIndex.
 * Settings arrive through setters, through loadSettings with a key map, or through invokeSet.
 * loadSettings applies the base keys and then always hands the map to the subclass's
 * loadSettingsProxy. invokeSet validates a numeric id before calling invokeSetProxy. Delegates
 * read the live filter and lifecycle sets through the final getters.
 */
package com.ixtafen.quantum.mixcore.core;

import androidx.annotation.CallSuper;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArraySet;

import com.ixtafen.quantum.mixcore.core.filter.AdsFilterContext;
import com.ixtafen.quantum.mixcore.core.filter.MixCoreActionFilter;
import com.ixtafen.quantum.mixcore.core.filter.MixCoreFuncFilter;
import com.ixtafen.quantum.mixcore.core.internal.InternalSortWrap;
import com.ixtafen.quantum.mixcore.core.listener.AdsListener;
import com.ixtafen.quantum.mixcore.core.listener.RevenueListener;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;
import java.util.Objects;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * MixCore全局设置
 */
@SuppressWarnings("unused")
public abstract class MixCoreGlobalSettings {

    /**
     * 上一次展示的时间，仅表示上一次展示插屏广告的时间
     */
    protected long lastShowInterstitial = 0L;

    /**
     * 设置的在线参数模式
     * 目前将支持以下几种模式:
     * {@link OnlineParamsMode#EW_ANALYTICS_CONFIG Ew分析在线参数}
     * {@link OnlineParamsMode#MIX_CORE_PARAMETERS mixcore在线参数}
     */
    private int onlineParamsMode = OnlineParamsMode.EW_ANALYTICS_CONFIG;

    /**
     * 广告显示时的最小间隔时间（设置键名："IInterval"）
     */
    private int interstitialInterval = 0;

    /**
     * 是否是调试版本（设置键名："Debug"）
     */
    private boolean debug = false;

    /**
     * 是否检查版本控制（设置键名："CheckCtrl"）
     */
    private boolean enableCheckCtrl = true;

    /**
     * 是否启用在线参数模式（设置键名："DEOParam"）
     */
    private boolean enableOnlineParams = false;

    /**
     * 横幅广告是否启用
     */
    private boolean enableBannerAds = true;

    /**
     * 插屏广告是否启用
     */
    private boolean enableInterstitialAds = true;

    /**
     * 激励广告是否启用
     */
    private boolean enableRewardAds = true;

    /**
     * 启用在线参数控制（设置键名："EOlPCtrl"）
     */
    private boolean enableOnlineParameterControl = false;

    /**
     * Set through setAdsListener and may be null; it is protected so subclasses can read it
     * directly.
     */
    protected AdsListener listener;

    /**
     * Sorted concurrent sets: iteration follows the order InternalSortWrap defines from sortIndex.
     * Removal finds the filter itself, whatever sortIndex it was added with.
     */
    protected final SortedSet<InternalSortWrap<MixCoreFuncFilter<AdsFilterContext, Boolean>>> hasADsFilter = new ConcurrentSkipListSet<>();
    protected final SortedSet<InternalSortWrap<MixCoreActionFilter<AdsFilterContext>>> showADsFilter = new ConcurrentSkipListSet<>();
    /**
     * A plain androidx ArraySet, unlike the concurrent filter sets: an equal listener is stored
     * only once, and access is not synchronized.
     */
    protected final ArraySet<RevenueListener> revenueListeners = new ArraySet<>();


    /**
     * A null filter is ignored; sortIndex sets where the wrapped filter falls in iteration order.
     */
    public void addHasADsFilter(@NonNull MixCoreFuncFilter<AdsFilterContext, Boolean> filter, int sortIndex) {
        if (filter == null) return;
        hasADsFilter.add(new InternalSortWrap<>(filter, sortIndex));
    }

    /**
     * A null filter is ignored. The filter is found whatever sortIndex it was added with.
     */
    public void removeHasADsFilter(@NonNull MixCoreFuncFilter<AdsFilterContext, Boolean> filter) {
        if (filter == null) return;
        // Matches by identity (==), so only the exact instance given to addHasADsFilter is
        // removed, together with every wrap holding it.
        hasADsFilter.removeIf(wrap -> wrap.value == filter);
    }

    @CallSuper
    public void addShowADsFilter(@NonNull MixCoreActionFilter<AdsFilterContext> filter, int sortIndex) {
        if (filter == null) return;
        showADsFilter.add(new InternalSortWrap<>(filter, sortIndex));
    }

    @CallSuper
    public void removeShowADsFilter(@NonNull MixCoreActionFilter<AdsFilterContext> filter) {
        if (filter == null) return;
        // Identity match, as in removeHasADsFilter.
        showADsFilter.removeIf(wrap -> wrap.value == filter);
    }


    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isEnableCheckCtrl() {
        return enableCheckCtrl;
    }

    public void setEnableCheckCtrl(boolean enableCheckCtrl) {
        this.enableCheckCtrl = enableCheckCtrl;
    }

    public boolean isEnableOnlineParams() {
        return enableOnlineParams;
    }

    public void setEnableOnlineParams(boolean enableOnlineParams) {
        this.enableOnlineParams = enableOnlineParams;
    }

    @IntDef(value = {OnlineParamsMode.EW_ANALYTICS_CONFIG, OnlineParamsMode.MIX_CORE_PARAMETERS})
    @Documented
    @Retention(RetentionPolicy.CLASS)
    public @interface OnlineParamsMode {
        /**
         * 表示使用EW分析的在线参数
         */
        int EW_ANALYTICS_CONFIG = 1;

        /**
         * 表示使用MixCore作为在线参数
         */
        int MIX_CORE_PARAMETERS = 2;
    }

    public int getOnlineParamsMode() {
        return onlineParamsMode;
    }

    public void setOnlineParamsMode(@OnlineParamsMode int onlineParamsMode) {
        this.onlineParamsMode = onlineParamsMode;
    }

    public int getInterstitialInterval() {
        return interstitialInterval;
    }

    /**
     * 在展示插屏广告时，限制的广告间隔时间，小于或等于0表示不限制
     *
     * @param interstitialInterval 间隔时间，单位：秒
     */
    public void setInterstitialInterval(int interstitialInterval) {
        // Negative values are clamped: -5 stores 0, while 30 stores 30.
        this.interstitialInterval = Math.max(interstitialInterval, 0);
    }

    public void setAdsListener(@Nullable AdsListener listener) {
        this.listener = listener;
    }

    public void invokeSet(int methodId, @NonNull Object... params) {
        // Three checks run before dispatch: params is non-null, it has at least one value, and the
        // id lies from 100001 to 999999. For example, 100000 and 1000000 both throw
        // IllegalStateException, while 100001 passes.
        Objects.requireNonNull(params, "Values is null!");
        if (params.length <= 0) throw new IllegalStateException("Values is empty.");
        if (methodId <= 100000 || methodId > 999999)
            throw new IllegalStateException("Bad invoke id: " + methodId + ".");

        invokeSetProxy(methodId, params);
    }

    /**
     * Receives only ids within the checked range and a non-empty params array.
     */
    protected abstract void invokeSetProxy(int methodId, @NonNull Object... params);

    /**
     * Lifecycle callbacks are kept in an ArraySet; add and remove ignore null, and getLifecycles
     * hands out this live set.
     */
    private final ArraySet<MixCoreLifecycle> lifecycles = new ArraySet<>();

    public void addLifecycle(@Nullable MixCoreLifecycle lifecycle) {
        if (lifecycle == null) return;
        lifecycles.add(lifecycle);
    }

    public void removeLifecycle(@NonNull MixCoreLifecycle lifecycle) {
        if (lifecycle == null) return;
        lifecycles.remove(lifecycle);
    }


    public void addRevenueListener(@Nullable RevenueListener revenueListener) {
        if (revenueListener == null) return;
        revenueListeners.add(revenueListener);
    }

    public void removeRevenueListener(@Nullable RevenueListener revenueListener) {
        if (revenueListener == null) return;
        revenueListeners.remove(revenueListener);
    }


    public boolean isEnableBanner() {
        return enableBannerAds;
    }

    public void setEnableBanner(boolean enableBannerAds) {
        this.enableBannerAds = enableBannerAds;
    }

    public boolean isEnableReward() {
        return enableRewardAds;
    }

    public void setEnableReward(boolean enableRewardAds) {
        this.enableRewardAds = enableRewardAds;
    }

    public boolean isEnableInterstitial() {
        return enableInterstitialAds;
    }

    public void setEnableInterstitial(boolean enableInterstitialAds) {
        this.enableInterstitialAds = enableInterstitialAds;
    }

    public boolean isEnableOnlineParameterControl() {
        return enableOnlineParameterControl;
    }

    public void setEnableOnlineParameterControl(boolean enableOnlineParameterControl) {
        this.enableOnlineParameterControl = enableOnlineParameterControl;
    }

    @CallSuper
    public void loadSettings(Map<String, Object> params, boolean overwrite) {
        if (params == null) return;

        if (overwrite) {
            Object valueObj = params.get(MixCoreConstant.TAG_DEBUG);
            // The casts are unchecked: a key holding a String or Long instead of a Boolean or
            // Integer throws ClassCastException. That stops the remaining keys and the proxy call.
            if (valueObj != null) setDebug((boolean) valueObj);
            valueObj = params.get(MixCoreConstant.TAG_INTERSTITIAL_INTERVAL);
            if (valueObj != null) setInterstitialInterval((int) valueObj);
            valueObj = params.get(MixCoreConstant.TAG_CHECK_CTRL);
            if (valueObj != null) setEnableCheckCtrl((boolean) valueObj);
            valueObj = params.get(MixCoreConstant.TAG_ENABLE_ONLINE_PARAMS);
            if (valueObj != null) setEnableOnlineParams((boolean) valueObj);
            valueObj = params.get(MixCoreConstant.TAG_ONLINE_PARAMS_MODE);
            if (valueObj != null) setOnlineParamsMode((int) valueObj);
            valueObj = params.get(MixCoreConstant.TAG_ENABLE_ONLINE_PARAM_CONTROL);
            if (valueObj != null) setEnableOnlineParameterControl((boolean) valueObj);
        }

        // Runs for both values of overwrite; the subclass decides what overwrite means for its own
        // keys.
        loadSettingsProxy(params, overwrite);
    }

    protected abstract void loadSettingsProxy(Map<String, Object> params, boolean overwrite);

    @NonNull
    public final ArraySet<MixCoreLifecycle> getLifecycles() {
        return lifecycles;
    }

    /**
     * Live sorted set; iterating it gives the filters in sortIndex order.
     */
    public final SortedSet<InternalSortWrap<MixCoreFuncFilter<AdsFilterContext, Boolean>>> getHasAdsFilter() {
        return hasADsFilter;
    }

    /**
     * Live sorted set of show-ad filters, ordered the same way as getHasAdsFilter.
     */
    public final SortedSet<InternalSortWrap<MixCoreActionFilter<AdsFilterContext>>> getShowAdsFilter() {
        return showADsFilter;
    }
}
