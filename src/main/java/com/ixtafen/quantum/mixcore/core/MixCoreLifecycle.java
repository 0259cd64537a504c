/*
 * Hooks added to the global settings through addLifecycle. Each call is told which MixCore and
 * which Activity a create, pause, resume or destroy event concerns.
 */
package com.ixtafen.quantum.mixcore.core;

import android.app.Activity;

import androidx.annotation.NonNull;

public interface MixCoreLifecycle {

    void onCreate(@NonNull MixCore core, @NonNull Activity activity);

    void onPause(@NonNull MixCore core, @NonNull Activity activity);

    void onResume(@NonNull MixCore core, @NonNull Activity activity);

    void onDestroy(@NonNull MixCore core, @NonNull Activity activity);
}
