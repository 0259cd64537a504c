/*
 * Abstract logger whose subclasses supply the tag; messages go to the Android log and, for info,
 * warn and error, also to IxtafenLog when that class can be loaded. Verbose and debug output
 * depends only on logEnable. logEnable is on if any of three switches is on: the caller's flag, a
 * switch subclasses may set, or a system property read once when the instance is built.
 */
package com.ixtafen.remote_config.log

import android.util.Log
import com.ixtafen.lib.log.IxtafenLog

abstract class ILog {
    abstract val tag: String
    /**
     * Read once at construction, so later changes to the property are not seen by this instance.
     */
    private var systemMainLogSwitch = getSystemProperty("debug.ewanalytics.log")
    protected var systemLogSwitch = false
    private var logEnableFlag = false

    /**
     * Calls SystemProperties.get(key) through reflection; "true" in any case or "1" counts as on.
     * Any failure, such as the class being absent, prints the trace and yields false.
     */
    protected fun getSystemProperty(key: String): Boolean {
        return try {
            val value: String? = Class.forName("android.os.SystemProperties").getMethod("get", String::class.java).invoke(null, key).toString()
            ("true".equals(value, ignoreCase = true) || "1" == value)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * The setter changes only the caller's flag, so setting false does not silence logging while
     * either switch is on.
     */
    var logEnable: Boolean
        get() = logEnableFlag || systemLogSwitch || systemMainLogSwitch
        set(value) {
            logEnableFlag = value
        }

    fun verbose(msg: String, vararg outs: Any?) {
        if (logEnable) {
            Log.v(tag, getMessage(msg, outs))
        }
    }

    fun debug(msg: String, vararg outs: Any?) {
        if (logEnable) {
            Log.d(tag, getMessage(msg, outs))
        }
    }

    fun info(msg: String, vararg outs: Any?) {
        val infoMessage = getMessage(msg, outs)
        // Info reaches IxtafenLog even when logEnable is off.
        if (supportIxtafenLog) {
            IxtafenLog.logLibInfo(tag, infoMessage)
        }
        if (logEnable) {
            Log.i(tag, infoMessage)
        }
    }

    fun warn(tag: String, msg: String, vararg outs: Any?) {
        val warnMessage = getMessage(msg, outs)
        if (supportIxtafenLog) {
            IxtafenLog.logLibWarn(this.tag, warnMessage)
        }
        if (logEnable) {
            Log.w(this.tag, warnMessage)
        }
    }

    fun error(tag: String, msg: String, vararg outs: Any?) {
        val errorMessage = getMessage(msg, outs)
        if (supportIxtafenLog) {
            IxtafenLog.logLibError(this.tag, errorMessage)
        }
        if (logEnable) {
            Log.e(this.tag, errorMessage)
        }
    }

    /**
     * Builds "msg: " and then each argument prefixed by a tab, with null arguments printed as
     * "null"; for example ("load", ["a", null]) gives "load: \ta\tnull".
     */
    private fun getMessage(msg: String, outs: Array<out Any?>, tag: String? = null): String {
        val sb = StringBuffer("$msg: ")
        if (tag != null) {
            StringBuffer("$tag $msg: ")
        } else {
            StringBuffer("$msg: ")
        }
        for (out in outs) {
            sb.append("\t").append(out?.toString())
        }
        return sb.toString()
    }

    companion object {
        /**
         * Checked once per class load; catching Throwable also covers the linkage error thrown
         * when the library is absent.
         */
        private val supportIxtafenLog = try {
            IxtafenLog::class.java
            true
        } catch (e: Throwable) {
            false
        }
    }
}
