/*
 * Forwards each MixCore Activity lifecycle callback to the matching static EwAnalyticsSDK method,
 * passing only the activity.
 */
package com.ixtafen.quantum.mixcore.core;

import android.app.Activity;

import com.ixtafen.remote_config.EwAnalyticsSDK;

/**
 * 统计记录事件
 */
final class EwAnalyticsSDKLifeCycle implements MixCoreLifecycle {

    /**
     * Package-visible flag that becomes true once any instance is constructed and is never reset
     * in this class.
     */
    static boolean sEnable;

    public EwAnalyticsSDKLifeCycle() {
        sEnable = true;
    }

    @Override
    public void onCreate(MixCore core, Activity activity) {
        EwAnalyticsSDK.onCreate(activity);
    }

    @Override
    public void onDestroy(MixCore core, Activity activity) {
        EwAnalyticsSDK.onDestroy(activity);
    }

    @Override
    public void onResume(MixCore core, Activity activity) {
        EwAnalyticsSDK.onResume(activity);
    }

    @Override
    public void onPause(MixCore core, Activity activity) {
        EwAnalyticsSDK.onPause(activity);
    }
}
