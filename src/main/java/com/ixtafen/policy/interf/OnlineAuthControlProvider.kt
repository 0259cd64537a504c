/*
 * Declares three boolean switches for skipping authentication and for how server connection errors
 * are treated; each getter returns false unless an implementer overrides it.
 */
package com.ixtafen.policy.interf

interface OnlineAuthControlProvider {

    /**
     * 是否跳过验证
     *
     * 默认：false
     */
    val isSkipAuthEnable: Boolean
        get() = false

    /**
     * 是否跳过服务器验证
     *
     * 默认：false
     */
    val isSkipServerAuthEnable: Boolean
        get() = false

    /**
     * 当无法正常访问服务端授权接口的时候，是否按正常用户处理
     *
     * 默认：false
     */
    val isAuthPassedOnServerConnectError: Boolean
        get() = false
}
