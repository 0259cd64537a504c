package com.ew.unity.android.proxy;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * The engine's analytics events, feedback and rating calls.
 */
public interface OperateProxy {

    /**
     * @param platforms the analytics platform's number
     */
    void onEvent(@NonNull Activity activity, int platforms, @NonNull String event);

    void onEvent(@NonNull Activity activity, int platforms, @NonNull String event,
                 @Nullable Map<String, String> params);

    void feedback(@NonNull Activity activity, @Nullable String message);

    void rate(@NonNull Activity activity, @Nullable String message);
}
