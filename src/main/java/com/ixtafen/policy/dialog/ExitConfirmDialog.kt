/*
 * Confirm dialog whose continue and exit buttons share one onClick, which passes the clicked view
 * to the caller's listener and then dismisses. Only Builder constructs it, and it builds eagerly,
 * so create returns the same instance every time and setters called after create still apply.
 */
package com.ixtafen.policy.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.ixtafen.policy.R

internal class ExitConfirmDialog private constructor(context: Context): BaseDialog(context), View.OnClickListener{

    private var clickListener: View.OnClickListener? = null

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.ew_policy_dialog_auth_exit_confirm, null)
        root.findViewById<View?>(R.id.ew_policy_continue)?.setOnClickListener(this)
        root.findViewById<View?>(R.id.ew_policy_exit)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        // Returning true consumes every key, back included, so only the buttons close the dialog.
        setOnKeyListener { dialog, keyCode, event ->
            return@setOnKeyListener true
        }
        setView(root)
    }

    override fun onClick(v: View?) {
        clickListener?.onClick(v)
        dismiss()
    }

    class Builder(context: Context){
        private val dialog = ExitConfirmDialog(context)

        fun setOnClickListener(clickListener: View.OnClickListener): Builder{
            dialog.clickListener = clickListener
            return this
        }

        fun create():ExitConfirmDialog{
            return dialog
        }
    }
}
