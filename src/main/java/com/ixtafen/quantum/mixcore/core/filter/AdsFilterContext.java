package com.ixtafen.quantum.mixcore.core.filter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ixtafen.quantum.mixcore.core.MixCore;
import com.ixtafen.quantum.mixcore.core.MixCoreContext;

/**
 * What a has-ads or show-ads filter is told: the core, the ad type (0 banner, 1 interstitial,
 * 2 reward), the installed context and the context (has-ads) or activity (show-ads) of the call.
 */
public final class AdsFilterContext {

    private final MixCore mixCore;
    @MixCore.ADsType
    private final int adsType;
    private final MixCoreContext mixCoreContext;
    private final Context context;

    public AdsFilterContext(@NonNull MixCore mixCore, @MixCore.ADsType int adsType,
                            @NonNull MixCoreContext mixCoreContext, @NonNull Context context) {
        this.mixCore = mixCore;
        this.adsType = adsType;
        this.mixCoreContext = mixCoreContext;
        this.context = context;
    }

    @NonNull
    public MixCore getMixCore() {
        return mixCore;
    }

    @MixCore.ADsType
    public int getAdsType() {
        return adsType;
    }

    @NonNull
    public MixCoreContext getMixCoreContext() {
        return mixCoreContext;
    }

    @NonNull
    public Context getContext() {
        return context;
    }
}
