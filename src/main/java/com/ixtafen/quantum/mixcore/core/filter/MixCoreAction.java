package com.ixtafen.quantum.mixcore.core.filter;

/**
 * A callback with one argument, e.g. the core handed to the callbacks of initializeFromAssets.
 */
@FunctionalInterface
public interface MixCoreAction<T> {
    void accept(T t);
}
