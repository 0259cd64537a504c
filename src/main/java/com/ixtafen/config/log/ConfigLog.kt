/*
 * Config-module logger; its system log switch is read from a system property on first use.
 */
package com.ixtafen.config.log

import com.ixtafen.remote_config.log.ILog

internal object ConfigLog : ILog() {
    override val tag get() = TAG

    var TAG = "EwAnalyticsLog-Config"

    init {
        systemLogSwitch = getSystemProperty("debug.ewanalytics.config.log")
    }

}
