/*
 * Represents one remote config parameter and its source. The value is either a fixed string or an
 * ordered list of candidate strings, each guarded by a Condition, and the typed Imp overrides of
 * InnerRemoteValue convert it. Numeric and boolean conversions trim the text from the inherited
 * asString() and parse it. A STATIC source with a null or empty fixed string short-circuits to 0,
 * 0.0, "" or false. Unparseable text raises IllegalArgumentException.
 */
package com.ixtafen.remote_config.value

import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.bean.Condition
import com.ixtafen.remote_config.bean.Entry

/**
 * 参数值
 *
 */
class RemoteValueImp(private val _source: EwAnalyticsSDK.ValueSource, private val valueStr: String?, private val values: ArrayList<Entry<String, Condition>>?) : InnerRemoteValue() {
    /**
     * Each secondary constructor sets the other form of the value to null.
     */
    constructor(source: EwAnalyticsSDK.ValueSource, valueStr: String?) : this(source, valueStr, null)
    constructor(source: EwAnalyticsSDK.ValueSource, values: ArrayList<Entry<String, Condition>>) : this(source, null, values)

    /**
     * Recomputed on every read, so results follow the current Condition outcomes. A non-null
     * valueStr wins. Otherwise the first entry whose condition matches supplies its key, so
     * entries [("A", false), ("B", true)] yield "B". With no list, or no match, the result is "".
     */
    private val value: String
       get() {
            if (valueStr != null) return valueStr
            if (values != null) {
                for (entry in values) {
                    if (entry.value.isMatch()) {
                        return entry.key
                    }
                }
            }
            return ""
        }

    override fun asLongImp(): Long {
        // A STATIC instance built from the list constructor has a null valueStr, so it returns 0
        // here without consulting its entries.
        if (_source == EwAnalyticsSDK.ValueSource.STATIC && (valueStr.isNullOrEmpty())) return 0
        val trimmedString = asTrimmedString()
        // For example, "abc" becomes an IllegalArgumentException reading "[Value: abc] cannot be
        // converted to a long."
        try {
            return trimmedString.toLong()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException(String.format(ILLEGAL_ARGUMENT_STRING_FORMAT, trimmedString, "long"), e)
        }
    }

    override fun asIntImp(): Int {
        if (_source == EwAnalyticsSDK.ValueSource.STATIC && (valueStr.isNullOrEmpty())) return 0
        val trimmedString = asTrimmedString()
        try {
            return trimmedString.toInt()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException(String.format(ILLEGAL_ARGUMENT_STRING_FORMAT, trimmedString, "int"), e)
        }
    }

    override fun asDoubleImp(): Double {
        if (_source == EwAnalyticsSDK.ValueSource.STATIC && (valueStr.isNullOrEmpty())) return 0.0
        val trimmedString = asTrimmedString()
        try {
            return trimmedString.toDouble()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException(String.format(ILLEGAL_ARGUMENT_STRING_FORMAT, trimmedString, "double"), e)
        }
    }

    override fun asFloatImp(): Float {
        if (_source == EwAnalyticsSDK.ValueSource.STATIC && (valueStr.isNullOrEmpty())) return 0F
        val trimmedString = asTrimmedString()
        try {
            return trimmedString.toFloat()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException(String.format(ILLEGAL_ARGUMENT_STRING_FORMAT, trimmedString, "float"), e)
        }
    }

    override fun asStringImp(): String {
        if (_source == EwAnalyticsSDK.ValueSource.STATIC && (valueStr.isNullOrEmpty())) return ""
        return value
    }

    override fun asBooleanImp(): Boolean {
        if (_source == EwAnalyticsSDK.ValueSource.STATIC && (valueStr.isNullOrEmpty())) return false
        val trimmedString = asTrimmedString()
        try {
            // Gives true only for "true" in any case; any other text, including "1", gives false.
            return trimmedString.toBoolean()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException(String.format(ILLEGAL_ARGUMENT_STRING_FORMAT, trimmedString, "boolean"), e)
        }
    }

    override fun getSourceImp(): EwAnalyticsSDK.ValueSource {
        return _source
    }

    /**
     * Trimming lets surrounding whitespace pass, so " 42 " parses as 42.
     */
    private fun asTrimmedString(): String {
        return asString().trim()
    }

    /**
     * Returns a string representation of the specified object.
     *
     * @returns A String that represents the specified object.
     */
    override fun toString(): String {
        return asString()
    }

    companion object {
        /**
         * The format takes the offending text first and the target type name second.
         */
        private const val ILLEGAL_ARGUMENT_STRING_FORMAT = "[Value: %s] cannot be converted to a %s."
    }

}
