/*
 * Drives EwPolicySDK's private-policy dialog under Robolectric: accepting, where the disagree
 * button sits, and what disagree does. Disagree can exit, open a confirmation dialog or require a
 * double tap announced by a toast. Online values can control both placement and action. setUp
 * gives each test a fresh activity and policy state, and makes EwConfigSDK read online values from
 * the test's own map. Tests steer the disagree settings by writing ew_policy_disagree_state and
 * ew_policy_disagree_action into that map. Dialogs are fetched with ShadowDialog.getLatestDialog.
 */
package com.ixtafen.policy

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.policy.interf.OnPrivatePolicyClickListener
import com.ixtafen.policy.util.PolicyStateObj
import com.ixtafen.policy.util.SafeURLSpan
import com.ixtafen.policy.util.ToastUtil
import com.ixtafen.sp_state_notifier.SpState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PrivatePolicyDialogTest {
    private lateinit var activity: Activity
    /**
     * Looked up through the custom online provider; a missing key yields null.
     */
    private val online = HashMap<String, String>()
    private val calls = ArrayList<String>()
    private val listener = object : OnPrivatePolicyClickListener {
        override fun onAccept() { calls.add("accept") }
        override fun onExit() { calls.add("exit") }
    }

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        PolicyStateObj.state.update(SpState(activity, "policy_state"))
        // With CUSTOM as the main source, the test's online map decides the online-controlled
        // settings.
        EwConfigSDK.setMainRemoteSource(EwConfigSDK.CUSTOM)
        EwConfigSDK.onlineParamsProvider = com.ixtafen.remote_config.interf.OnlineParamsProvider { online[it] }
    }

    private fun show(area: Int, state: EwPolicySDK.DisagreeState = EwPolicySDK.DisagreeState.OnBottom,
                     action: EwPolicySDK.DisagreeAction = EwPolicySDK.DisagreeAction.OnLineCtrl): Dialog {
        // By default the state is OnBottom and the action is OnLineCtrl, so the action comes from
        // the online map unless a test passes one.
        EwPolicySDK.createPrivatePolicyDialog(activity).setPublishArea(area).setDisagreeState(state)
            .setOnClickDisagreeAction(action).setOnPrivatePolicyClickListener(listener).show()
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Idles after the click, so work the click posted to the main looper has run before the caller
     * asserts.
     */
    private fun Dialog.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun acceptStoresFlagFirstTimeOnceAndLinksOpenTheApp() {
        val flags = SpState(activity, "policy_state")
        val dialog = show(EwPolicySDK.CN_CHINA)
        // Showing the dialog sets flag 8 in the policy state, but acceptance is not reported until
        // Accept is tapped.
        assertTrue(flags.hasState(8L))
        assertFalse(EwPolicySDK.isAcceptedPrivatePolicy())
        val text = dialog.findViewById<TextView>(R.id.ew_policy_private_policy_msg).text as android.text.Spanned
        val spans = text.getSpans(0, text.length, SafeURLSpan::class.java)
        // The message carries exactly two SafeURLSpan links, each on the ew scheme with this app's
        // package as host. Tapping one starts an ACTION_VIEW for that URL.
        assertEquals(2, spans.size)
        assertTrue(spans.all { it.url.startsWith("ew://${activity.packageName}/") })
        spans[0].onClick(dialog.findViewById(R.id.ew_policy_private_policy_msg))
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(spans[0].url, opened.dataString)

        // Accept reports onAccept once, closes the dialog and makes isAcceptedPrivatePolicy true.
        dialog.click(R.id.ew_policy_accept)
        assertEquals(listOf("accept"), calls)
        assertFalse(dialog.isShowing)
        assertTrue(EwPolicySDK.isAcceptedPrivatePolicy())
    }

    @Test
    fun gpDisagreeAlwaysExits() {
        // For GP_OVERSEAS the accept button uses the GP label. Disagree exits directly even though
        // ShowDialog was requested.
        val dialog = show(EwPolicySDK.GP_OVERSEAS, action = EwPolicySDK.DisagreeAction.ShowDialog)
        assertEquals(activity.getString(R.string.ew_policy_accept_gp),
            dialog.findViewById<TextView>(R.id.ew_policy_accept).text.toString())
        dialog.click(R.id.ew_policy_disagree)
        assertEquals(listOf("exit"), calls)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun disagreeStatesPlaceTheButton() {
        // Invisible hides the disagree button as GONE. OnLeft constrains disagree to the left of
        // accept and accept to the right of disagree.
        val invisible = show(EwPolicySDK.CN_CHINA, EwPolicySDK.DisagreeState.Invisible)
        assertEquals(View.GONE, invisible.findViewById<View>(R.id.ew_policy_disagree).visibility)
        val left = show(EwPolicySDK.CN_CHINA, EwPolicySDK.DisagreeState.OnLeft)
        val params = left.findViewById<View>(R.id.ew_policy_disagree).layoutParams as ConstraintLayout.LayoutParams
        assertEquals(R.id.ew_policy_accept, params.rightToLeft)
        val accept = left.findViewById<View>(R.id.ew_policy_accept).layoutParams as ConstraintLayout.LayoutParams
        assertEquals(R.id.ew_policy_disagree, accept.leftToRight)
    }

    @Test
    fun onlineControlDefaultsAndFallbacks() {
        // No online value: state OnBottom, action ShowDialog.
        var dialog = show(EwPolicySDK.CN_CHINA, EwPolicySDK.DisagreeState.OnLineCtrl)
        val bottom = dialog.findViewById<View>(R.id.ew_policy_disagree)
        assertEquals(View.VISIBLE, bottom.visibility)
        // OnBottom places disagree below accept.
        assertEquals(R.id.ew_policy_accept, (bottom.layoutParams as ConstraintLayout.LayoutParams).topToBottom)
        dialog.click(R.id.ew_policy_disagree)
        // ShowDialog opened a newer dialog instead of exiting.
        assertNotSame(dialog, ShadowDialog.getLatestDialog())
        // OnLineCtrl's own number is no answer: state falls back to OnLeft, action to ShowDialog.
        online["ew_policy_disagree_state"] = "4"
        online["ew_policy_disagree_action"] = "4"
        dialog = show(EwPolicySDK.CN_CHINA, EwPolicySDK.DisagreeState.OnLineCtrl)
        val left = dialog.findViewById<View>(R.id.ew_policy_disagree).layoutParams as ConstraintLayout.LayoutParams
        assertEquals(R.id.ew_policy_accept, left.rightToLeft)
        dialog.click(R.id.ew_policy_disagree)
        assertNotSame(dialog, ShadowDialog.getLatestDialog())
        // Neither fallback action has called the listener.
        assertTrue(calls.isEmpty())
        // A real online action is taken.
        online["ew_policy_disagree_action"] = "1"
        // With action 1 in the online map, disagree calls onExit at once.
        show(EwPolicySDK.CN_CHINA).click(R.id.ew_policy_disagree)
        assertEquals(listOf("exit"), calls)
    }

    @Test
    fun exitConfirmDialogBackReshowsAndExitLeaves() {
        val dialog = show(EwPolicySDK.CN_CHINA, action = EwPolicySDK.DisagreeAction.ShowDialog)
        // Disagree hides the policy dialog and opens a confirmation.
        dialog.click(R.id.ew_policy_disagree)
        val confirm = ShadowDialog.getLatestDialog()
        assertFalse(dialog.isShowing)
        // Back closes the confirmation and shows the policy dialog again.
        confirm.click(R.id.ew_policy_back)
        assertTrue(dialog.isShowing)
        assertFalse(confirm.isShowing)
        dialog.click(R.id.ew_policy_disagree)
        // Exit on a second confirmation reports onExit.
        ShadowDialog.getLatestDialog().click(R.id.ew_policy_exit)
        assertEquals(listOf("exit"), calls)
    }

    @Test
    fun doubleTapExitsOnlyBetween400And2000Ms() {
        val dialog = show(EwPolicySDK.CN_CHINA, action = EwPolicySDK.DisagreeAction.ShowToast)
        // Warm up so that the taps below take real milliseconds, not class loading.
        ToastUtil.showShortToast(activity, R.string.ew_policy_exit_policy_tip)
        ShadowToast.reset()
        fun tapAfter(ms: Long) {
            Thread.sleep(ms)
            dialog.click(R.id.ew_policy_disagree)
        }
        // The first tap shows the exit tip.
        tapAfter(0)
        assertEquals(activity.getString(R.string.ew_policy_exit_policy_tip), ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        // A second tap at once, under 400 ms, shows no toast and does not exit.
        tapAfter(0)
        assertNull(ShadowToast.getLatestToast())
        // This tap counts as a new first tap, so the dialog stays open and exactly one toast
        // appears since the reset.
        tapAfter(2100) // over 2000 ms after the first tap: a new first tap
        assertTrue(dialog.isShowing)
        assertEquals(1, ShadowToast.shownToastCount())
        // 700 ms falls inside 400 to 2000 ms, so this second tap exits and closes the dialog.
        tapAfter(700)
        assertEquals(listOf("exit"), calls)
        assertFalse(dialog.isShowing)
    }
}
