/*
 * Exit confirmation shown over the policy, with back and exit buttons. Unlike ExitConfirmDialog,
 * here the listener decides whether the dialog closes. Touches outside and all keys are swallowed,
 * so the buttons are the only way out.
 */
package com.ixtafen.policy.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.ixtafen.policy.R
import com.ixtafen.policy.interf.OnDialogClickListener

internal class ExitConfirmPolicyDialog private constructor(context: Context): BaseDialog(context), View.OnClickListener {
    private var clickListener: OnDialogClickListener? = null

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.ew_policy_dialog_policy_exit_confirm, null)
        root.findViewById<View?>(R.id.ew_policy_back)?.setOnClickListener(this)
        root.findViewById<View?>(R.id.ew_policy_exit)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        setOnKeyListener { dialog, keyCode, event ->
            return@setOnKeyListener true
        }
        setView(root)
    }

    override fun onClick(view: View?) {
        // Dismisses only on a true result. With no listener the call yields null, so the buttons
        // do nothing and the dialog stays open.
        if (clickListener?.onClick(view) == true) {
            dismiss()
        }
    }

    class Builder(context: Context){
        private val dialog = ExitConfirmPolicyDialog(context)

        fun setListener(clickListener: OnDialogClickListener): Builder{
            dialog.clickListener = clickListener
            return this
        }

        fun create(): ExitConfirmPolicyDialog {
            return dialog
        }
    }
}
