/*
 * Base for the SDK dialogs: it applies the PolicyDialog style, and setView sizes content to the
 * ew_policy_dialog_width dimension with wrapped height.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.ixtafen.policy.R

open class BaseDialog(context: Context): Dialog(context, R.style.PolicyDialog){

    fun setView(root: View){
        setContentView(root, ViewGroup.LayoutParams(
                context.resources.getDimensionPixelSize(R.dimen.ew_policy_dialog_width),
                ViewGroup.LayoutParams.WRAP_CONTENT))
    }

}
