/*
 * Subclasses supply the raw reading of each type and the source through the Imp methods; this base
 * puts one optional proxy in front of all of them, which resetValue creates and clearProxyValue
 * removes and returns.
 */
package com.ixtafen.remote_config.value

import com.ixtafen.remote_config.EwAnalyticsSDK

/**
 * While reset is allowed, resetValue leaves a proxy value of the set source, and every read answers
 * with the proxy until clearProxyValue hands it over.
 */
abstract class InnerRemoteValue : RemoteValue {
    /**
     * False by default, so resetValue does nothing until setResetAble(true) is called.
     */
    private var resetAble = false
    private var resetValueSource = EwAnalyticsSDK.ValueSource.LOCAL
    private var proxyValue: InnerRemoteValue? = null

    protected abstract fun asStringImp(): String
    protected abstract fun asBooleanImp(): Boolean
    protected abstract fun asIntImp(): Int
    protected abstract fun asLongImp(): Long
    protected abstract fun asDoubleImp(): Double
    protected abstract fun asFloatImp(): Float
    protected abstract fun getSourceImp(): EwAnalyticsSDK.ValueSource

    override val source: EwAnalyticsSDK.ValueSource
        get() = proxyValue?.source ?: getSourceImp()

    override fun asString(): String = proxyValue?.asString() ?: asStringImp()
    override fun asBoolean(): Boolean = proxyValue?.asBoolean() ?: asBooleanImp()
    override fun asInt(): Int = proxyValue?.asInt() ?: asIntImp()
    override fun asLong(): Long = proxyValue?.asLong() ?: asLongImp()
    override fun asDouble(): Double = proxyValue?.asDouble() ?: asDoubleImp()
    override fun asFloat(): Float = proxyValue?.asFloat() ?: asFloatImp()

    override fun resetValue(value: Any) {
        if (resetAble) {
            // The proxy keeps the value as text with the source set at that moment; for example,
            // resetValue(9) keeps "9". A later call replaces the proxy rather than stacking on it.
            proxyValue = RemoteValueImp(resetValueSource, value.toString())
        }
    }

    fun setResetAble(resetAble: Boolean) {
        this.resetAble = resetAble
    }

    fun setResetValueSource(source: EwAnalyticsSDK.ValueSource) {
        resetValueSource = source
    }

    /**
     * Once the proxy is gone, reads fall back to the Imp methods; the removed proxy is returned,
     * or null if none was set.
     */
    fun clearProxyValue(): InnerRemoteValue? {
        val proxy = proxyValue
        proxyValue = null
        return proxy
    }
}
