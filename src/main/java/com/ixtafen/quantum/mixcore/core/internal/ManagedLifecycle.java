package com.ixtafen.quantum.mixcore.core.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.quantum.mixcore.core.MixCore;

/**
 * The auto manager: the activity's own lifecycle drives MixCore's onCreate, onResume, onPause and
 * onDestroy for it. It registers on the Application (API 14), which the activity does not hold yet while it
 * installs MixCore in attachBaseContext, so the base context gives it; it acts for that activity only.
 */
public final class ManagedLifecycle implements Application.ActivityLifecycleCallbacks {

    private final MixCore mixCore;
    private final Application application;
    private final Activity owner;

    private ManagedLifecycle(MixCore mixCore, Application application, Activity owner) {
        this.mixCore = mixCore;
        this.application = application;
        this.owner = owner;
    }

    public static void install(@NonNull MixCore mixCore, @NonNull Context baseContext, @NonNull Activity activity) {
        Application application = (Application) baseContext.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new ManagedLifecycle(mixCore, application, activity));
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        if (activity == owner) mixCore.onCreate(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        if (activity == owner) mixCore.onResume(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        if (activity == owner) mixCore.onPause(activity);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (activity != owner) return;
        mixCore.onDestroy(activity);
        application.unregisterActivityLifecycleCallbacks(this);
    }
}
