/*
 * Notice dialog that either of its two buttons simply dismisses, while outside touches and all
 * keys, back included, are swallowed. Builder creates the instance when it is constructed, and
 * create returns that one instance.
 */
package com.ixtafen.policy.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.ixtafen.policy.R

class HealthSystemDialog private constructor(context: Context): BaseDialog(context), View.OnClickListener{
    init {
        val root = LayoutInflater.from(context).inflate(R.layout.ew_policy_dialog_health_system, null)
        root.findViewById<View?>(R.id.ew_policy_i_know)?.setOnClickListener(this)
        root.findViewById<View?>(R.id.ew_policy_close)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        setOnKeyListener { dialog, keyCode, event ->
            return@setOnKeyListener true
        }
        setView(root)
    }

    override fun onClick(view: View?) {
        // No listener is offered, so a caller learns of closing only through Dialog's own dismiss
        // listener.
        dismiss()
    }

    class Builder(context: Context){
        private val dialog = HealthSystemDialog(context)

        fun create():HealthSystemDialog{
            return dialog
        }
    }
}
