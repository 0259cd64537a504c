/*
 * Writes its one int as a single INT value. reader passes the current value as the default, so
 * bytes without an int leave it unchanged (0 for a new instance).
 */
package com.ew.unity.android.data;

import androidx.annotation.NonNull;

import com.ew.unity.android.NativeData;
import com.ew.unity.android.NativeDataReader;
import com.ew.unity.android.NativeDataWriter;

/**
 * One int shared with the engine.
 */
public class IntNativeData implements NativeData {

    private int data;

    public IntNativeData() {
    }

    public IntNativeData(int data) {
        this.data = data;
    }

    public int getData() {
        return data;
    }

    @Override
    public void writer(@NonNull NativeDataWriter writer) {
        writer.write(data);
    }

    @Override
    public void reader(@NonNull NativeDataReader reader) {
        data = reader.readInt(data);
    }
}
