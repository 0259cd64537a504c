package com.ixtafen.quantum.mixcore.core.filter;

/**
 * A filter that is told of something, e.g. an ad that was shown.
 */
@FunctionalInterface
public interface MixCoreActionFilter<T> {
    void accept(T t);
}
