package com.ixtafen.quantum.mixcore.core;

/**
 * After dispose(), isDisposed() reports true and no more observers are accepted.
 */
@SuppressWarnings("unused")
public interface MixCoreDisposable {

    /**
     * 释放资源，从而无法再次接受观察者对象
     */
    void dispose();

    /**
     * 检查资源是否已经释放
     * @return true 已经释放
     */
    boolean isDisposed();

}
