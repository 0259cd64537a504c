package com.ixtafen.quantum.mixcore.core.internal;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.config.EwConfigSDK;
import com.ixtafen.quantum.mixcore.core.MixCore;
import com.ixtafen.quantum.mixcore.core.MixCoreContext;
import com.ixtafen.quantum.mixcore.core.MixCoreGlobalSettings;
import com.ixtafen.quantum.mixcore.core.MixCoreLifecycle;
import com.ixtafen.quantum.mixcore.core.filter.AdsFilterContext;
import com.ixtafen.quantum.mixcore.core.filter.MixCoreActionFilter;
import com.ixtafen.quantum.mixcore.core.filter.MixCoreFuncFilter;
import com.ixtafen.quantum.mixcore.core.listener.AdsListener;
import com.ixtafen.quantum.mixcore.core.listener.RevenueListener;
import com.ixtafen.quantum.mixcore.core.listener.SingleAdsListener;
import com.ixtafen.quantum.mixcore.parameters.MixCoreParameters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.SortedSet;

/**
 * The shared steps of the core and the platforms: filters, online parameters, lifecycles, ad
 * reports and reward observers.
 */
public final class InternalUtils {

    /** The Adjust "ad_adtype" of each ads type: 0 = banner, 1 = interstitial, 2 = reward. */
    public static final String[] AD_TYPES = {"banner", "interstitial", "video"};

    private InternalUtils() {
        throw new AssertionError("Don't instance.");
    }

    /**
     * Asks the has-ads filters in sort order; the first that does not answer true hides the ad.
     */
    public static boolean acceptHasAdsFilter(@NonNull SortedSet<InternalSortWrap<MixCoreFuncFilter<AdsFilterContext, Boolean>>> filters,
                                             @NonNull MixCore mixCore, @MixCore.ADsType int adsType,
                                             @NonNull MixCoreContext mixCoreContext, @NonNull Context context) {
        if (filters.isEmpty()) return true;
        var filterContext = new AdsFilterContext(mixCore, adsType, mixCoreContext, context);
        for (var wrap : filters) {
            if (!Boolean.TRUE.equals(wrap.value.apply(filterContext))) return false;
        }
        return true;
    }

    /**
     * Tells every show-ads filter, in sort order, that an ad was shown.
     */
    public static void acceptShowAdsFilter(@NonNull SortedSet<InternalSortWrap<MixCoreActionFilter<AdsFilterContext>>> filters,
                                           @NonNull MixCore mixCore, @MixCore.ADsType int adsType,
                                           @NonNull MixCoreContext mixCoreContext, @NonNull Activity activity) {
        if (filters.isEmpty()) return;
        var filterContext = new AdsFilterContext(mixCore, adsType, mixCoreContext, activity);
        for (var wrap : filters) wrap.value.accept(filterContext);
    }

    /**
     * The online value of name from EwConfig (mode 1) or MixCoreParameters (mode 2); "" when absent.
     */
    @NonNull
    public static String getOnlineParameter(@NonNull MixCoreGlobalSettings settings, @NonNull String name) {
        String value;
        if (settings.getOnlineParamsMode() == MixCoreGlobalSettings.OnlineParamsMode.MIX_CORE_PARAMETERS) {
            value = MixCoreParameters.getInstance().getOnlineParameter(name);
        } else {
            value = EwConfigSDK.getOnlineParam(name);
        }
        return value == null ? "" : value;
    }

    public static void onLifecycleCreate(@NonNull MixCore mixCore, @NonNull Activity activity) {
        for (var lifecycle : lifecycles(mixCore)) lifecycle.onCreate(mixCore, activity);
    }

    public static void onLifecycleResume(@NonNull MixCore mixCore, @NonNull Activity activity) {
        for (var lifecycle : lifecycles(mixCore)) lifecycle.onResume(mixCore, activity);
    }

    public static void onLifecyclePause(@NonNull MixCore mixCore, @NonNull Activity activity) {
        for (var lifecycle : lifecycles(mixCore)) lifecycle.onPause(mixCore, activity);
    }

    public static void onLifecycleDestroy(@NonNull MixCore mixCore, @NonNull Activity activity) {
        for (var lifecycle : lifecycles(mixCore)) lifecycle.onDestroy(mixCore, activity);
    }

    private static ArrayList<MixCoreLifecycle> lifecycles(MixCore mixCore) {
        return new ArrayList<>(mixCore.getSettings().getLifecycles());
    }

    /**
     * The activity a context was made from, unwrapping context wrappers; null when there is none.
     */
    @Nullable
    public static Activity getActivity(@Nullable Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Reports one event to the global listener and to the per-call one. A shown ad also answers the
     * RevenueAd it pays, with the entries an Adjust event carries; any other event answers null.
     */
    @Nullable
    public static RevenueListener.RevenueAd reportAds(@NonNull AdsListener.AdsInfo info, @Nullable AdsListener listener,
                                                      @Nullable SingleAdsListener single, @NonNull String adType) {
        if (listener != null) listener.onAdsListener(info);
        if (single != null) single.onAdsListener(info);
        if (info.state != AdsListener.State.SHOW || info.nativeObj == null) return null;
        RevenueListener.RevenueAd revenueAd = new RevenueListener.RevenueAd(info.mixCore, info.nativeObj);
        revenueAd.other.put("ad_pid", info.adId);
        revenueAd.other.put("ad_adtype", adType);
        revenueAd.other.put("ad_adnet", info.name);
        return revenueAd;
    }

    /**
     * Answers, once, every reward observer waiting in the given contexts.
     */
    public static void acceptRewardObservers(@NonNull Collection<MixCoreContext> contexts, boolean loaded) {
        for (var context : new ArrayList<>(contexts)) {
            for (var observer : context.getPrivateContext().takeRewardObservers()) observer.call(loaded);
        }
    }
}
