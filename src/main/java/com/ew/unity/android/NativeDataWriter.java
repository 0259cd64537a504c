package com.ew.unity.android;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes values in the bridge's byte layout, which both directions share: each value is one type
 * byte followed by its big-endian bytes; a string is its UTF-8 length (int) and bytes, an array its
 * length (int) and elements; a null string or array is the single byte {@link #NULL}.
 */
public final class NativeDataWriter {

    public static final byte NULL = 0;
    public static final byte INT = 1;
    public static final byte BOOLEAN = 2;
    public static final byte FLOAT = 3;
    public static final byte LONG = 4;
    public static final byte SHORT = 5;
    public static final byte BYTE = 6;
    public static final byte STRING = 7;
    public static final byte INT_ARRAY = 8;
    public static final byte FLOAT_ARRAY = 9;

    private interface Value {
        void to(DataOutputStream out) throws IOException;
    }

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    /**
     * The bytes of data for the engine.
     */
    @NonNull
    public static byte[] toBytes(@NonNull NativeData data) {
        NativeDataWriter writer = new NativeDataWriter();
        data.writer(writer);
        return writer.bytes.toByteArray();
    }

    private void put(byte type, @Nullable Value value) {
        try {
            out.writeByte(value == null ? NULL : type);
            if (value != null) value.to(out);
        } catch (IOException e) {
            // A ByteArrayOutputStream does not throw.
            throw new IllegalStateException(e);
        }
    }

    public void write(int value) {
        put(INT, out -> out.writeInt(value));
    }

    public void write(boolean value) {
        put(BOOLEAN, out -> out.writeBoolean(value));
    }

    public void write(float value) {
        put(FLOAT, out -> out.writeFloat(value));
    }

    public void write(long value) {
        put(LONG, out -> out.writeLong(value));
    }

    public void write(short value) {
        put(SHORT, out -> out.writeShort(value));
    }

    public void write(byte value) {
        put(BYTE, out -> out.writeByte(value));
    }

    public void writeString(@Nullable String value) {
        put(STRING, value == null ? null : out -> {
            byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
            out.writeInt(utf8.length);
            out.write(utf8);
        });
    }

    public void writeIntArray(@Nullable int[] value) {
        put(INT_ARRAY, value == null ? null : out -> {
            out.writeInt(value.length);
            for (int v : value) out.writeInt(v);
        });
    }

    public void writeFloatArray(@Nullable float[] value) {
        put(FLOAT_ARRAY, value == null ? null : out -> {
            out.writeInt(value.length);
            for (float v : value) out.writeFloat(v);
        });
    }
}
