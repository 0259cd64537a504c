package com.ew.unity.android;

import androidx.annotation.NonNull;

/**
 * A rectangle of int edges shared with the engine, such as the screen insets of a notch.
 */
public class ShareRectI implements NativeData {

    public int left;
    public int top;
    public int right;
    public int bottom;

    public ShareRectI() {
    }

    public ShareRectI(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void writer(@NonNull NativeDataWriter writer) {
        writer.write(left);
        writer.write(top);
        writer.write(right);
        writer.write(bottom);
    }

    @Override
    public void reader(@NonNull NativeDataReader reader) {
        left = reader.readInt(left);
        top = reader.readInt(top);
        right = reader.readInt(right);
        bottom = reader.readInt(bottom);
    }
}
