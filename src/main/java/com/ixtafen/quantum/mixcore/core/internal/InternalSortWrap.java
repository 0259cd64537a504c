package com.ixtafen.quantum.mixcore.core.internal;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Orders a filter in its set: a lower sortIndex comes first, and equal indexes keep the order in
 * which the wraps were made. Two wraps of the same filter compare as equal.
 */
public final class InternalSortWrap<T> implements Comparable<InternalSortWrap<T>> {

    private static final AtomicLong SEQUENCE = new AtomicLong();

    public final T value;
    public final int sortIndex;
    private final long sequence = SEQUENCE.getAndIncrement();

    public InternalSortWrap(@NonNull T value, int sortIndex) {
        this.value = value;
        this.sortIndex = sortIndex;
    }

    @Override
    public int compareTo(@NonNull InternalSortWrap<T> o) {
        if (value == o.value) return 0;
        if (sortIndex != o.sortIndex) return Integer.compare(sortIndex, o.sortIndex);
        return Long.compare(sequence, o.sequence);
    }
}
