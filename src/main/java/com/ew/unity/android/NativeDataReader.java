package com.ew.unity.android;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Reads values in order from bytes in the {@link NativeDataWriter} layout. A read whose type is not
 * next gives its default (or null) and leaves that value for the next read; a null value is taken
 * by any read; past the end every read gives its default.
 */
public final class NativeDataReader {

    private final ByteBuffer buffer;

    public NativeDataReader(@Nullable byte[] data) {
        buffer = ByteBuffer.wrap(data == null ? new byte[0] : data);
    }

    private boolean next(byte type) {
        if (!buffer.hasRemaining()) return false;
        byte found = buffer.get(buffer.position());
        if (found == NativeDataWriter.NULL) {
            buffer.get();
            return false;
        }
        if (found != type) return false;
        buffer.get();
        return true;
    }

    public int readInt(int defaultValue) {
        return next(NativeDataWriter.INT) ? buffer.getInt() : defaultValue;
    }

    public boolean readBoolean(boolean defaultValue) {
        return next(NativeDataWriter.BOOLEAN) ? buffer.get() != 0 : defaultValue;
    }

    public float readFloat(float defaultValue) {
        return next(NativeDataWriter.FLOAT) ? buffer.getFloat() : defaultValue;
    }

    public long readLong(long defaultValue) {
        return next(NativeDataWriter.LONG) ? buffer.getLong() : defaultValue;
    }

    public short readShort(short defaultValue) {
        return next(NativeDataWriter.SHORT) ? buffer.getShort() : defaultValue;
    }

    public byte readByte(byte defaultValue) {
        return next(NativeDataWriter.BYTE) ? buffer.get() : defaultValue;
    }

    @Nullable
    public String readString() {
        if (!next(NativeDataWriter.STRING)) return null;
        byte[] utf8 = new byte[buffer.getInt()];
        buffer.get(utf8);
        return new String(utf8, StandardCharsets.UTF_8);
    }

    @Nullable
    public int[] readIntArray() {
        if (!next(NativeDataWriter.INT_ARRAY)) return null;
        int[] values = new int[buffer.getInt()];
        for (int i = 0; i < values.length; i++) values[i] = buffer.getInt();
        return values;
    }

    @Nullable
    public float[] readFloatArray() {
        if (!next(NativeDataWriter.FLOAT_ARRAY)) return null;
        float[] values = new float[buffer.getInt()];
        for (int i = 0; i < values.length; i++) values[i] = buffer.getFloat();
        return values;
    }
}
