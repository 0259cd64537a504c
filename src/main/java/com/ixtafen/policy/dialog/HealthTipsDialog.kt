/*
 * Health tip dialog that logs a popup_window event each time show is called, then displays. Either
 * button reports exit to the listener before dismissing, and outside touches and keys are
 * swallowed. Its companion flag is shared by every instance.
 */
package com.ixtafen.policy.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.R
import com.ixtafen.policy.interf.OnExitListener

internal class HealthTipsDialog private constructor(context: Context): BaseDialog(context), View.OnClickListener{
    companion object{
        /**
         * The show listener below turns this true, and nothing in this class sets it false.
         */
        var hasShowingDialog = false
    }
    private var listener: OnExitListener? = null

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.ew_policy_dialog_health_tips, null)
        root.findViewById<View?>(R.id.ew_policy_i_know)?.setOnClickListener(this)
        root.findViewById<View?>(R.id.ew_policy_close)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        setOnKeyListener { dialog, keyCode, event ->
            return@setOnKeyListener true
        }
        setView(root)
        setOnShowListener {
            hasShowingDialog = true
        }
    }

    override fun onClick(view: View?) {
        // Both buttons take this path, so onExit fires whichever one was pressed.
        listener?.onExit()
        dismiss()
    }

    override fun show() {
        // The event is logged before super.show, even when the dialog is already visible.
        EwEventSDK.YIFAN.logEvent(context, "popup_window", mapOf("popup_id" to "non_gametime"))
        super.show()
    }

    class Builder(context: Context){
        private val dialog = HealthTipsDialog(context)

        fun setListener(listener: OnExitListener): Builder {
            dialog.listener = listener
            return this
        }

        fun create(): HealthTipsDialog {
            return dialog
        }
    }
}
