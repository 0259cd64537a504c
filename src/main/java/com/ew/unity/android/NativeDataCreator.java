package com.ew.unity.android;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Holds the data the engine sent with a call and builds the type the app asks for from it.
 */
public final class NativeDataCreator {

    @Nullable
    private final byte[] data;

    public NativeDataCreator(@Nullable byte[] data) {
        this.data = data;
    }

    /**
     * A new {@code type} (through its no-argument constructor) that has read the engine's data;
     * null when the engine sent none.
     */
    @Nullable
    public <T extends NativeData> T create(@NonNull Class<T> type) {
        if (data == null) return null;
        T value;
        try {
            value = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName() + " needs a no-argument constructor", e);
        }
        value.reader(new NativeDataReader(data));
        return value;
    }
}
