/*
 * Shows a modal privacy-policy dialog whose accept and disagree buttons report back through an
 * OnPrivatePolicyClickListener. Builder owns the dialog, and its setters write into the dialog's
 * private fields. create() must run after those setters, because beforeCreate() reads publishArea
 * and disagreeState once to inflate the layout, retarget the message links and arrange the
 * buttons. The click handler installed in Builder's init records acceptance in a SpState and
 * PolicyStateObj. It also resolves what disagree does, asking EwConfigSDK whenever the chosen
 * value is OnLineCtrl.
 */
package com.ixtafen.policy.dialog

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.interf.OnDialogClickListener
import com.ixtafen.policy.interf.OnPrivatePolicyClickListener
import com.ixtafen.sp_state_notifier.SpState
import com.ixtafen.policy.util.PolicyStateObj
import com.ixtafen.policy.util.SafeURLSpan
import com.ixtafen.policy.util.ToastUtil

class PrivatePolicyDialog private constructor(context: Context) : BaseDialog(context) {

    /**
     * One handler is shared by both buttons. Builder's init assigns it before beforeCreate()
     * attaches it, so it is in place by the time the buttons exist.
     */
    private var listener: View.OnClickListener? = null
    @EwPolicySDK.PublishArea
    private var publishArea = EwPolicySDK.publishArea
    /**
     * OnLineCtrl leaves the button arrangement to the remote value that updateDisagreeState reads.
     */
    private var disagreeState: EwPolicySDK.DisagreeState = EwPolicySDK.DisagreeState.OnLineCtrl

    private fun beforeCreate() {
        // CN_CHINA gets its own layout and text; every other value gets the _gp variants.
        val layout = if (publishArea == EwPolicySDK.CN_CHINA) {
            R.layout.ew_policy_dialog_private_policy
        } else R.layout.ew_policy_dialog_private_policy_gp
        val messageId = if (publishArea == EwPolicySDK.CN_CHINA) {
            R.string.ew_policy_private_policy_msg
        } else R.string.ew_policy_pp_footer
        val view = LayoutInflater.from(context).inflate(layout, null)
        val acceptBtn = view.findViewById<View?>(R.id.ew_policy_accept)
        val disagreeBtn = view.findViewById<View?>(R.id.ew_policy_disagree)
        acceptBtn?.setOnClickListener(listener)
        disagreeBtn?.setOnClickListener(listener)
        setCanceledOnTouchOutside(false)
        // Returning true consumes every key event, including back, so together with the line above
        // the dialog can only close through its buttons.
        setOnKeyListener { _, _, _ -> true }
        setView(view)

        val textView = view.findViewById<TextView>(R.id.ew_policy_private_policy_msg)
        textView.movementMethod = LinkMovementMethod.getInstance()
        val originText = context.resources.getString(messageId)
            .replace(Regex("ew://ixtafen.com"), "ew://${context.packageName}")
        // The cast relies on the parsed result being a mutable SpannableStringBuilder, so its
        // spans can be swapped in place.
        val spanBuilder = fromHtml(originText) as SpannableStringBuilder
        // The spans are gathered into an array first, so replacing them inside the loop does not
        // disturb the iteration.
        val spans = spanBuilder.getSpans(0, spanBuilder.length, URLSpan::class.java)
        for (span in spans) {
            if (span != null) {
                replaceSafeSpan(spanBuilder, span)
            }
        }
        textView.text = spanBuilder

        // If either button is missing from the inflated layout, the rearrangement is skipped
        // entirely.
        if (acceptBtn != null && disagreeBtn != null) {
            updateDisagreeState(acceptBtn, disagreeBtn, disagreeState)
        }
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
     * Puts a SafeURLSpan over the same range with the same flags, then removes the original
     * URLSpan. The link text and its tap area stay unchanged, but taps now go through SafeURLSpan.
     */
    private fun replaceSafeSpan(spanBuilder: SpannableStringBuilder, span: URLSpan) {
        val start = spanBuilder.getSpanStart(span)
        val end = spanBuilder.getSpanEnd(span)
        val flags = spanBuilder.getSpanFlags(span)
        spanBuilder.setSpan(SafeURLSpan(span.url), start, end, flags)
        spanBuilder.removeSpan(span)
    }

    /**
     * An explicit state wins. OnLineCtrl instead reads the remote integer
     * ew_policy_disagree_state, with OnBottom's No_ as the default, and takes the first constant
     * other than OnLineCtrl that has that No_. If no constant matches, the result is OnLeft.
     */
    private fun updateDisagreeState(acceptBtn: View, disagreeBtn: View, disagreeState: EwPolicySDK.DisagreeState) {
        val state = if (disagreeState != EwPolicySDK.DisagreeState.OnLineCtrl) {
            disagreeState
        } else {
            val onlineNo = EwConfigSDK.getIntValue("ew_policy_disagree_state", EwPolicySDK.DisagreeState.OnBottom.No_)
            EwPolicySDK.DisagreeState.values().find {
                it.No_ == onlineNo &&
                        it != EwPolicySDK.DisagreeState.OnLineCtrl
            } ?: EwPolicySDK.DisagreeState.OnLeft
        }
        // Only Invisible and OnLeft change the views; any other resolved state keeps the inflated
        // arrangement.
        when (state) {
            EwPolicySDK.DisagreeState.Invisible -> {
                disagreeBtn.visibility = View.GONE
            }
            EwPolicySDK.DisagreeState.OnLeft -> {
                // These casts require both buttons to be direct children of a ConstraintLayout.
                val acceptParams = acceptBtn.layoutParams as ConstraintLayout.LayoutParams
                val disagreeParams = disagreeBtn.layoutParams as ConstraintLayout.LayoutParams
                // Converts 12 dp to pixels; for example, 36 px at density 3.0.
                val dp12 = (12 * context.resources.displayMetrics.density).toInt()

                // Accept is detached from the parent's left edge and constrained to disagree's
                // right edge. With weights 2 and 1, zero-width chain members share the space 2:1.
                acceptParams.setMargins(0, 0, 0, 0)
                acceptParams.leftToLeft = ConstraintLayout.LayoutParams.UNSET
                acceptParams.leftToRight = R.id.ew_policy_disagree
                acceptParams.horizontalWeight = 2f
                acceptBtn.layoutParams = acceptParams

                // Disagree moves up to the top row and ends at accept's left edge, leaving a 12 dp
                // gap on its right.
                disagreeParams.width = 0
                disagreeParams.topToBottom = ConstraintLayout.LayoutParams.UNSET
                disagreeParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                disagreeParams.rightToRight = ConstraintLayout.LayoutParams.UNSET
                disagreeParams.rightToLeft = R.id.ew_policy_accept
                disagreeParams.horizontalWeight = 1f
                disagreeParams.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD
                disagreeParams.setMargins(0, 0, dp12, 0)
                disagreeBtn.layoutParams = disagreeParams

                disagreeBtn.setBackgroundResource(R.drawable.ew_policy_btn_cancel)
            }
            else -> { }
        }
    }

    /**
     * Holds the only reference to one dialog instance, and every setter mutates that instance.
     * Calling create() again reruns beforeCreate on the same dialog.
     */
    class Builder(private val context: Context) {

        private var listener: OnPrivatePolicyClickListener? = null
        private val state = SpState(context, "policy_state")
        private val dialog = PrivatePolicyDialog(context)
        private var disagreeAction = EwPolicySDK.DisagreeAction.OnLineCtrl
        /**
         * Time of the last disagree tap that showed the exit toast; 0 means no toast has been
         * shown yet.
         */
        private var lastClickTime = 0L

        init {
            dialog.listener = View.OnClickListener {
                when (it?.id) {
                    R.id.ew_policy_accept -> {
                        EwEventSDK.YIFAN.logEvent(context, "button_click", mapOf(
                            "button_id" to "privacy_confirm"
                        ))
                        // Adds state 1 to the "policy_state" store and pushes that store to
                        // PolicyStateObj before the listener hears onAccept.
                        state.addState(1L)
                        PolicyStateObj.state.update(state)
                        listener?.onAccept()
                    }
                    R.id.ew_policy_disagree -> {
                        // Outside CN_CHINA, disagree always exits, whatever
                        // setOnClickDisagreeAction chose.
                        var action = if (dialog.publishArea == EwPolicySDK.CN_CHINA) {
                            disagreeAction
                        } else EwPolicySDK.DisagreeAction.Exit
                        // Resolved like the disagree state: the first non-OnLineCtrl constant
                        // whose No_ matches the remote value, or ShowDialog if none matches.
                        if (action == EwPolicySDK.DisagreeAction.OnLineCtrl) {
                            val onlineNo = EwConfigSDK.getIntValue("ew_policy_disagree_action", EwPolicySDK.DisagreeAction.ShowDialog.No_)
                            action =
                                EwPolicySDK.DisagreeAction.values().find {
                                    it.No_ == onlineNo &&
                                            it != EwPolicySDK.DisagreeAction.OnLineCtrl
                                } ?: EwPolicySDK.DisagreeAction.ShowDialog
                        }
                        when (action) {
                            EwPolicySDK.DisagreeAction.ShowDialog -> showExitConfirmDialog(context)
                            EwPolicySDK.DisagreeAction.ShowToast -> {
                                // Worked example: the toast appears at t=10000 and a tap at 10900
                                // gives during = 900, which exits. A tap under 400 ms later does
                                // nothing. A tap over 2000 ms later re-shows the toast and
                                // restarts the window. On the very first tap lastClickTime is 0,
                                // so during equals the whole clock value.
                                val currentTime = System.currentTimeMillis()
                                val during = currentTime - lastClickTime
                                if (during in 400..2000) {
                                    listener?.onExit()
                                } else {
                                    if (lastClickTime == 0L || during > 2000) {
                                        lastClickTime = currentTime
                                        ToastUtil.showShortToast(context, R.string.ew_policy_exit_policy_tip)
                                    }
                                    // Keep the dialog open until a second tap confirms the exit
                                    return@OnClickListener
                                }
                            }
                            EwPolicySDK.DisagreeAction.Exit -> listener?.onExit()
                            else -> { }
                        }
                    }
                }
                // Every path except the ShowToast wait dismisses the dialog. That includes
                // ShowDialog, whose back button later re-shows this same dialog.
                dialog.dismiss()
            }
        }

        @Deprecated("弃用", ReplaceWith("setPolicyAccount(if (EwPolicySDK.PolicyAccount.MAINLAND_CHINA == account) EwPolicySDK.CN_CHINA else EwPolicySDK.GP_OVERSEAS)", "com.ixtafen.policy.EwPolicySDK", "com.ixtafen.policy.EwPolicySDK", "com.ixtafen.policy.EwPolicySDK"))
        fun setPolicyAccount(account: EwPolicySDK.PolicyAccount): Builder {
            // MAINLAND_CHINA maps to CN_CHINA; every other account maps to GP_OVERSEAS.
            return setPublishArea(if (EwPolicySDK.PolicyAccount.MAINLAND_CHINA == account) EwPolicySDK.CN_CHINA else EwPolicySDK.GP_OVERSEAS)
        }

        fun setPublishArea(@EwPolicySDK.PublishArea publishArea: Int): Builder {
            dialog.publishArea = publishArea
            return this
        }

        fun setOnPrivatePolicyClickListener(listener: OnPrivatePolicyClickListener): Builder {
            this.listener = listener
            return this
        }

        fun setDisagreeState(state: EwPolicySDK.DisagreeState): Builder {
            dialog.disagreeState = state
            return this
        }

        fun setOnClickDisagreeAction(action: EwPolicySDK.DisagreeAction): Builder {
            disagreeAction = action
            return this
        }

        /**
         * Builds the view from whatever the setters stored, then logs the popup. flags is
         * first_time only when noState runs its block for state 8, and non_first_time otherwise.
         */
        fun create(): PrivatePolicyDialog {
            dialog.beforeCreate()
            var flags = "non_first_time"
            state.noState(8L) {
                flags = "first_time"
                true
            }
            EwEventSDK.YIFAN.logEvent(context, "popup_window", mapOf(
                "popup_id" to "privacy",
                "flags" to flags
            ))
            return dialog
        }

        fun show() {
            create().show()
        }

        /**
         * Exit forwards onExit to this Builder's listener. Back calls show() on the dialog that
         * was dismissed after the disagree tap.
         */
        private fun showExitConfirmDialog(context: Context) {
            val builder = ExitConfirmPolicyDialog.Builder(context)
            builder.setListener(object : OnDialogClickListener {
                override fun onClick(v: View?): Boolean {
                    when (v?.id) {
                        R.id.ew_policy_exit -> {
                            listener?.onExit()
                        }
                        R.id.ew_policy_back -> {
                            dialog.show()
                        }
                    }
                    return true
                }
            })
            builder.create().show()
        }
    }
}
