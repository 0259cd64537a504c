/*
 * The two outcomes of the privacy policy dialog: accept or exit.
 */
package com.ixtafen.policy.interf

/**
 * 隐私政策对话框的回调
 */
interface OnPrivatePolicyClickListener {
    fun onAccept()

    fun onExit()
}
