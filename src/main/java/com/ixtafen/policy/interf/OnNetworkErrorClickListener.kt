/*
 * Callbacks for a network error prompt: acknowledge it, or open settings.
 */
package com.ixtafen.policy.interf

interface OnNetworkErrorClickListener {
    fun onClickIKnow()

    fun onGotoSetting()
}
