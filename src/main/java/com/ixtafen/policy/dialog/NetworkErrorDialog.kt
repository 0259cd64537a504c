/*
 * Network error dialog with an acknowledge button and a settings button. Init claims the dialog's
 * own show and dismiss listeners to keep the companion hasShowingDialog flag current, so Builder
 * stores caller listeners in fields that those wrappers call. Builder creates one instance up
 * front, and isNetworkAvailable and show both act on it.
 */
package com.ixtafen.policy.dialog

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View

import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.interf.OnNetworkErrorClickListener

class NetworkErrorDialog private constructor(context: Context): BaseDialog(context), View.OnClickListener{
    companion object{
        internal var hasShowingDialog = false
    }
    private var listener: OnNetworkErrorClickListener? = null
    private var dismissListener: DialogInterface.OnDismissListener? = null
    private var showListener: DialogInterface.OnShowListener? = null

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.ew_policy_dialog_network_error, null)
        root.findViewById<View?>(R.id.ew_policy_i_know)?.setOnClickListener(this)
        root.findViewById<View?>(R.id.ew_policy_goto_setting)?.setOnClickListener(this)
        setView(root)
        setOnShowListener {
            // The caller's listener runs first, so during its onShow the flag still holds its old
            // value.
            showListener?.onShow(it)
            hasShowingDialog = true
        }
        setOnDismissListener {
            dismissListener?.onDismiss(it)
            hasShowingDialog = false
        }
    }

    override fun onClick(view: View?) {
        when(view?.id){
            R.id.ew_policy_i_know -> {
                listener?.onClickIKnow()
            }
            R.id.ew_policy_goto_setting -> {
                EwEventSDK.YIFAN.logEvent(context, "button_click", mapOf("button_id" to "goto_setting"))
                // Opens the system settings screen from the dialog's context before notifying the
                // listener.
                context.startActivity(Intent(Settings.ACTION_SETTINGS))
                listener?.onGotoSetting()
            }
        }
        // Any click, even on an unrecognised id, closes the dialog, which in turn runs the dismiss
        // wrapper and clears the flag.
        dismiss()
    }

    override fun show() {
        EwEventSDK.YIFAN.logEvent(context, "popup_window", mapOf("popup_id" to "networkError"))
        super.show()
    }

    class Builder(context: Context){
        private val dialog = NetworkErrorDialog(context)

        fun setListener(listener: OnNetworkErrorClickListener): Builder{
            dialog.listener = listener
            return this
        }

        /**
         * Calling Dialog.setOnShowListener directly would replace the wrapper from init and stop
         * the flag from updating; storing the listener in a field avoids that.
         */
        fun setOnShowListener(listener: DialogInterface.OnShowListener): Builder{
            dialog.showListener = listener
            return this
        }

        fun setOnDismissListener(listener: DialogInterface.OnDismissListener): Builder{
            dialog.dismissListener = listener
            return this
        }

        fun create(): NetworkErrorDialog{
            return dialog
        }

        fun isNetworkAvailable(): Boolean{
            // Returns true without showing anything when connected; otherwise it shows the dialog
            // and returns false.
            if (EwPolicySDK.isNetworkAvailable(dialog.context)) {
                return true
            }
            show()
            return false
        }

        fun show(){
            create().show()
        }
    }
}
