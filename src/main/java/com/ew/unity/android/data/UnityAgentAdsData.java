/*
 * Writes code, then message, and reads them back in that same order; the engine's layout must
 * match that order.
 */
package com.ew.unity.android.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ew.unity.android.NativeData;
import com.ew.unity.android.NativeDataReader;
import com.ew.unity.android.NativeDataWriter;

/**
 * The result of an ad for the engine: a code and a message.
 */
public class UnityAgentAdsData implements NativeData {

    private int code;
    @Nullable
    private String message;

    public UnityAgentAdsData() {
    }

    public UnityAgentAdsData(int code, @Nullable String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public void writer(@NonNull NativeDataWriter writer) {
        writer.write(code);
        writer.writeString(message);
    }

    @Override
    public void reader(@NonNull NativeDataReader reader) {
        code = reader.readInt(code);
        // readString takes no default: a missing or null message becomes null and replaces any
        // earlier message. The code keeps its old value instead.
        message = reader.readString();
    }
}
