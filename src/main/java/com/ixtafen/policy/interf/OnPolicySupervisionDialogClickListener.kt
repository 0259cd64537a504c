package com.ixtafen.policy.interf

import com.ixtafen.policy.EwPolicySDK

/**
 * 实名认证对话框的回调
 */
interface OnPolicySupervisionDialogClickListener {
    /**
     * 认证完成，[authMode]为认证方式
     */
    fun onAuthSuccess(authMode: EwPolicySDK.AuthMode)

    /**
     * 用户在退出确认框中选择退出
     */
    fun onExit()
}
