package com.ew.unity.android;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Carries one typed answer back to the engine through the engine's {@link UnityAgent.Callback}.
 */
public final class UnityAgentCallback<T extends NativeData> {

    @NonNull
    private final UnityAgent.Callback callback;

    public UnityAgentCallback(@NonNull UnityAgent.Callback callback) {
        this.callback = callback;
    }

    public void call(@Nullable T data) {
        callback.call(data == null ? null : NativeDataWriter.toBytes(data));
    }
}
