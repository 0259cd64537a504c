/*
 * Base class for tagged loggers. Output happens only while logEnable is true. That is the case
 * when the developer sets it, when a subclass sets systemLogSwitch, or when the
 * "debug.ewanalytics.log" system property is set. All levels format their arguments through
 * getMessage.
 */
package com.ixtafen.alert.log

import android.util.Log

/**
 * Log输出管理
 */
abstract class ILog {
    protected var systemLogSwitch = false  //读取系统属性，判断是否有相应的标志
    //从系统获取全局Log开关标志
    private val systemMainLogSwitch = getSystemProperty("debug.ewanalytics.log")
    var logEnable : Boolean = false
        get() {
            //获取是否打开日志的开关
            //1.开发者开启  2.系统debug开关打开  3.系统全局开关打开
            return field || systemLogSwitch || systemMainLogSwitch
        }
    abstract val tag: String

    /**
     * Calls the hidden SystemProperties.get by reflection. It gives true only for "true" in any
     * case or "1", and gives false when the reflection fails.
     */
    protected fun getSystemProperty(key: String): Boolean {
        try {
            val systemProperties = Class.forName("android.os.SystemProperties")
            val method = systemProperties.getMethod("get", String::class.java)
            return method.invoke(null, key).toString().let {
                return "true".equals(it, true) || "1" == it
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /** Verbose log  */
    fun verbose(msg: String, vararg outs: Any?) {
        if (logEnable) {
            Log.v(tag, getMessage(msg, outs))
        }
    }

    /** Debug log  */
    fun debug(msg: String, vararg outs: Any?) {
        if (logEnable) {
            Log.d(tag, getMessage(msg, outs))
        }
    }

    /**
     * 一般记录用户操作log
     */
    fun info(msg: String, vararg outs: Any?) {
        // info, warn and error build the message even when logging is off.
        val msgLog = getMessage(msg, outs)
        if (logEnable) {
            Log.i(tag, msgLog)
        }
    }

    /**
     * 记录异常堆栈log
     */
    fun warn(tag : String , msg: String, vararg outs: Any?) {
        val msgLog = getMessage(msg, outs, tag)
        if (logEnable) {
            Log.w(this.tag, msgLog)
        }
    }

    fun error(tag : String , msg: String, vararg outs: Any?) {
        val msgLog = getMessage(msg, outs, tag)
        if (logEnable) {
            Log.e(this.tag, msgLog)
        }
    }

    /**
     * Example: getMessage("sent", ["a", null], "X") gives "X sent: \ta\tnull"; with no outs the
     * text still ends in ": ".
     */
    private fun getMessage(msg: String, outs: Array<out Any?>,tag : String? = null): String {
        var message = msg + ": "
        if (tag != null) {
            message = "$tag $message"
        }
        val buffer = StringBuffer(message)
        for (out in outs) {
            buffer.append("\t")
            buffer.append(out?.toString())
        }
        return buffer.toString()
    }
}
