package com.ixtafen.quantum.mixcore.core;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.umeng.analytics.MobclickAgent;

/**
 * Passes resume and pause on to Umeng analytics and to Adjust, each only once enabled. One
 * instance serves both; sInstance is the last one made.
 */
final class UMengAndAdjustLifeCycle implements MixCoreLifecycle {

    static UMengAndAdjustLifeCycle sInstance;

    boolean enableUMeng;
    boolean enableAdjust;

    UMengAndAdjustLifeCycle() {
        sInstance = this;
    }

    @Override
    public void onCreate(MixCore core, Activity activity) {
    }

    @Override
    public void onResume(MixCore core, Activity activity) {
        if (enableUMeng) MobclickAgent.onResume(activity);
        if (enableAdjust) Adjust.onResume();
    }

    @Override
    public void onPause(MixCore core, Activity activity) {
        if (enableUMeng) MobclickAgent.onPause(activity);
        if (enableAdjust) Adjust.onPause();
    }

    @Override
    public void onDestroy(MixCore core, Activity activity) {
    }
}
