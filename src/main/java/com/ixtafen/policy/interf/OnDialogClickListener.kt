/*
 * Click callback for policy dialogs that returns a Boolean result.
 */
package com.ixtafen.policy.interf

import android.view.View

interface OnDialogClickListener {
    /**
     * @return true表示关闭对话框
     */
    fun onClick(v: View?): Boolean
}
