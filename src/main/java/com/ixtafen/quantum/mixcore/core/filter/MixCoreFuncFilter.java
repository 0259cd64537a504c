package com.ixtafen.quantum.mixcore.core.filter;

/**
 * A filter answering a value, e.g. whether an ad may be reported as available.
 */
@FunctionalInterface
public interface MixCoreFuncFilter<T, R> {
    R apply(T t);
}
