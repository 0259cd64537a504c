package com.ew.unity.android;

import androidx.annotation.NonNull;

/**
 * A value that travels between the engine and the app in the bridge's byte layout: {@link #writer}
 * puts it into the bytes sent to the engine, {@link #reader} takes it from the bytes the engine sent.
 */
public interface NativeData {

    void writer(@NonNull NativeDataWriter writer);

    void reader(@NonNull NativeDataReader reader);
}
