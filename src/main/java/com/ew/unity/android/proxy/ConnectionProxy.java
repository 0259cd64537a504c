package com.ew.unity.android.proxy;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ew.unity.android.NativeData;
import com.ew.unity.android.NativeDataCreator;
import com.ew.unity.android.UnityAgent;

/**
 * The engine's numbered calls: a key, the data the engine sent, and an answer (returned, through a
 * callback, or none).
 */
public interface ConnectionProxy {

    void unityCall(@NonNull Activity activity, int key, @NonNull NativeDataCreator creator);

    @Nullable
    NativeData unityCallReturn(@NonNull Activity activity, int key, @NonNull NativeDataCreator creator);

    void unityCallCallback(@NonNull Activity activity, int key, @NonNull NativeDataCreator creator,
                           @NonNull UnityAgent.Callback call);
}
