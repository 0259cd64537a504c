/*
 * Singleton logger built on ILog, using the mutable TAG as its tag and a debug system property as
 * its log switch.
 */
package com.ixtafen.policy.log

import com.ixtafen.remote_config.log.ILog

/**
 * 日志打印类
 */
object PolicyLog : ILog() {

    var TAG = "EwAnalyticsLog-Policy"

    init {
        // Runs once, when the object is first used, so later changes to the property are not
        // picked up.
        systemLogSwitch = getSystemProperty("debug.ewpolicy.log")
    }

    override val tag: String get() = TAG
}
