package com.ixtafen.quantum.mixcore.core.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.quantum.mixcore.core.MixCore;

/**
 * The auto manager: the activity's own lifecycle drives MixCore's onCreate, onResume, onPause and
 * onDestroy for it.
 */
public final class ManagedLifecycle implements Application.ActivityLifecycleCallbacks {

    private final MixCore mixCore;

    private ManagedLifecycle(MixCore mixCore) {
        this.mixCore = mixCore;
    }

    public static void install(@NonNull MixCore mixCore, @NonNull Activity activity) {
        activity.registerActivityLifecycleCallbacks(new ManagedLifecycle(mixCore));
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        mixCore.onCreate(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        mixCore.onResume(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        mixCore.onPause(activity);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        mixCore.onDestroy(activity);
        activity.unregisterActivityLifecycleCallbacks(this);
    }
}
