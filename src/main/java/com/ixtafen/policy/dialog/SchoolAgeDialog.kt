/*
 * Shows a modal notice with an age inserted into its message and two buttons that both just
 * dismiss it. Builder stores the age and an optional dismiss listener, and create() builds the
 * view once. show() logs a popup event before displaying the dialog.
 */
package com.ixtafen.policy.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.R

class SchoolAgeDialog private constructor(context: Context) : BaseDialog(context), View.OnClickListener {

    /**
     * Used when setAge is never called. Only beforeCreate reads it, so setAge must come before
     * create().
     */
    private var age = 8

    private fun beforeCreate() {
        val view = LayoutInflater.from(context).inflate(R.layout.ew_policy_dialog_school_age, null)
        view.findViewById<View?>(R.id.ew_policy_i_know)?.setOnClickListener(this)
        view.findViewById<View?>(R.id.ew_policy_close)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        // Consumes every key event, back included, so only the two buttons can close the dialog.
        setOnKeyListener { _, _, _ -> true }
        setView(view)

        val textView = view.findViewById<TextView>(R.id.ew_policy_school_age_msg)
        textView.movementMethod = LinkMovementMethod.getInstance()
        // The age fills the string resource's format argument before the HTML is parsed; for
        // example, age 12 appears as 12 in the rendered text.
        val text = context.resources.getString(R.string.ew_policy_school_age_msg, age)
        textView.text = fromHtml(text)
    }

    @Suppress("DEPRECATION")
    private fun fromHtml(html: String): CharSequence {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(html)
        }
    }

    /**
     * Both buttons share this handler, so either one closes the dialog and fires any listener set
     * through setOnDismissListener.
     */
    override fun onClick(v: View?) {
        dismiss()
    }

    /**
     * Logs on every show, including direct calls that bypass Builder.
     */
    override fun show() {
        EwEventSDK.YIFAN.logEvent(context, "popup_window", mapOf("popup_id" to "schoolAge"
            ))
        super.show()
    }

    class Builder(context: Context) {

        private val dialog = SchoolAgeDialog(context)

        fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener): Builder {
            dialog.setOnDismissListener(onDismissListener)
            return this
        }

        fun setAge(age: Int): Builder {
            dialog.age = age
            return this
        }

        fun create(): SchoolAgeDialog {
            dialog.beforeCreate()
            return dialog
        }

        fun show() {
            create().show()
        }
    }
}
