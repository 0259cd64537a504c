/*
 * Modal dialog that collects a name and an ID number. submit first checks the provider's skip
 * switches and validates the number with LocalAuth. Otherwise it queries the real-name service on
 * a background thread and posts the answer back to the main thread. Every passing path ends in
 * finish, which stores the ID data and the auth mode, dismisses the dialog and tells the listener.
 * It is built only through Builder.
 */
package com.ixtafen.policy.dialog

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText

import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.interf.OnPolicySupervisionDialogClickListener
import com.ixtafen.policy.interf.OnlineAuthControlProvider
import com.ixtafen.policy.util.HttpUtil
import com.ixtafen.policy.util.LocalAuth
import com.ixtafen.policy.util.PolicyStateObj
import com.ixtafen.policy.util.ToastUtil
import com.ixtafen.shared_preferences.SharedPreferencesUtil
import com.ixtafen.sp_state_notifier.SpState

import java.net.URLEncoder

/**
 * Asks for a name and an ID number. The number is checked here; unless the provider skips it, the
 * real-name service then verifies the pair. Only the exit confirmation or a passed auth closes it.
 */
class RealNameAuthDialog private constructor(context: Context) : BaseDialog(context), View.OnClickListener {

    /**
     * An empty implementation, so submit can read its flags without a null check.
     */
    private var provider: OnlineAuthControlProvider = object : OnlineAuthControlProvider {}
    private var listener: OnPolicySupervisionDialogClickListener? = null
    private var channel: String? = null
    /**
     * Blocks a second request while one is running. It is set and cleared only on the main thread.
     */
    private var requesting = false
    private val nameView: EditText
    private val idCardView: EditText

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.ew_policy_dialog_real_name_auth, null)
        nameView = root.findViewById(R.id.ew_policy_real_name)
        idCardView = root.findViewById(R.id.ew_policy_id_card)
        root.findViewById<View?>(R.id.ew_policy_submit)?.setOnClickListener(this)
        root.findViewById<View?>(R.id.ew_policy_exit)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        // Consumes every key, including Back, so no key press can dismiss the dialog.
        setOnKeyListener { _, _, _ -> true }
        setView(root)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Exit only opens a confirmation dialog. This dialog closes and onExit fires only when
            // the confirmation reports its own exit button.
            R.id.ew_policy_exit -> ExitConfirmDialog.Builder(context).setOnClickListener(View.OnClickListener {
                if (it?.id == R.id.ew_policy_exit) {
                    dismiss()
                    listener?.onExit()
                }
            }).create().show()
            R.id.ew_policy_submit -> submit()
        }
    }

    private fun submit() {
        if (requesting) return
        // Checked before the inputs, so with skipping enabled even empty fields pass, and finish
        // stores no ID data.
        if (provider.isSkipAuthEnable) {
            finish(EwPolicySDK.AuthMode.SkippedAuth, null)
            return
        }
        val name = nameView.text.toString().trim()
        val idCard = idCardView.text.toString().trim()
        if (name.isEmpty()) {
            ToastUtil.showShortToast(context, R.string.ew_policy_auth_invalid_name)
            return
        }
        val info = LocalAuth.readIdCard(idCard)
        if (info == null) {
            ToastUtil.showShortToast(context, R.string.ew_policy_auth_invalid_id)
            return
        }
        // Skipping the server still needs a valid number, so the birthday and sex are stored.
        if (provider.isSkipServerAuthEnable) {
            finish(EwPolicySDK.AuthMode.LocalIDCardNoAuth, info)
            return
        }
        requesting = true
        // Each value is URL-encoded as UTF-8, and a null channel is sent as an empty value.
        val url = AUTH_URL + "?name=" + URLEncoder.encode(name, "UTF-8") +
                "&idNum=" + URLEncoder.encode(idCard, "UTF-8") +
                "&channel=" + URLEncoder.encode(channel ?: "", "UTF-8")
        Thread {
            val json = HttpUtil.getJson(url)
            // The result is handled on the main thread, where the toasts, dismiss and the
            // requesting flag are used.
            Handler(Looper.getMainLooper()).post {
                requesting = false
                when {
                    // A failed request gives null JSON and passes only when the provider allows
                    // it. A reply without a true "pass" field counts as failed.
                    json == null && provider.isAuthPassedOnServerConnectError -> finish(EwPolicySDK.AuthMode.ServiceAutoPassAuth, info)
                    json == null -> ToastUtil.showShortToast(context, R.string.ew_policy_auth_network_error)
                    json.optBoolean("pass") -> finish(EwPolicySDK.AuthMode.RealAuth, info)
                    else -> ToastUtil.showShortToast(context, R.string.ew_policy_auth_failed)
                }
            }
        }.start()
    }

    /**
     * Stores the result and, when the number was read, the birthday, the sex and its 4L flag.
     */
    private fun finish(mode: EwPolicySDK.AuthMode, info: Pair<Long, Boolean>?) {
        if (info != null) {
            SharedPreferencesUtil.setSharePreferValue(context, "user_birthday", info.first)
            SharedPreferencesUtil.setSharePreferValue(context, "user_sex", info.second)
            // A fresh SpState writes the flag and is then installed, so the holder keeps the
            // instance that wrote last.
            val state = SpState(context, "policy_state")
            state.addState(4L)
            PolicyStateObj.state.update(state)
        }
        // The mode is stored before dismiss and the callback, so the listener already reads the
        // new state.
        SharedPreferencesUtil.setSharePreferValue(context, "auth_state", mode._value)
        PolicyStateObj.authState = mode
        dismiss()
        listener?.onAuthSuccess(mode)
    }

    class Builder(context: Context) {
        /**
         * The dialog is made up front, each setter changes it, and create returns that same
         * instance, so one Builder yields one dialog.
         */
        private val dialog = RealNameAuthDialog(context)

        fun setProvider(provider: OnlineAuthControlProvider): Builder {
            dialog.provider = provider
            return this
        }

        fun setListener(listener: OnPolicySupervisionDialogClickListener): Builder {
            dialog.listener = listener
            return this
        }

        /**
         * Sent to the real-name service with each request.
         */
        fun setChannel(channel: String?): Builder {
            dialog.channel = channel
            return this
        }

        fun create(): RealNameAuthDialog {
            return dialog
        }
    }

    companion object {
        private const val AUTH_URL = "https://realname.example/check"
    }
}
