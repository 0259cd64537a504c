package com.ixtafen.quantum.mixcore.core.filter;

/**
 * A callback with two arguments, e.g. the context and whether a rewarded ad is loaded.
 */
@FunctionalInterface
public interface MixCoreAction2<A, B> {
    void accept(A a, B b);
}
