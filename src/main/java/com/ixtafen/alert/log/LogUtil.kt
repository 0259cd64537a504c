/*
 * Singleton logger tagged "EwAnalyticsLog-Alert", also turned on by the "debug.ewalert.log"
 * property.
 */
package com.ixtafen.alert.log

/**
 * log输出
 * 1.消灭Log.d  2.统一Log输出标签
 */
internal object LogUtil : ILog() {

    init {
        //设置个标志  本地Log开关
        systemLogSwitch = getSystemProperty("debug.ewalert.log")
    }

    var TAG: String = "EwAnalyticsLog-Alert"
    override val tag: String
        get() = TAG
}
