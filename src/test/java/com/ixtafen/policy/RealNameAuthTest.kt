/*
 * Tests EwPolicySDK's real-name authentication dialog against a local PolicyServers instance. It
 * covers server-verified success and provider flags that skip authentication, check the ID card
 * locally or pass when the server is unreachable. It also covers the refusal messages, the exit
 * confirmation and the school-age dialog. setUp starts the server, seeds server time and resets
 * the policy state, with the auth state set to UnAuth, so each test begins unauthenticated. The
 * auth helper fills in and submits the form, then idles the main looper until a listener call or a
 * toast shows the submission has finished.
 */
package com.ixtafen.policy

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ixtafen.policy.interf.OnPolicySupervisionDialogClickListener
import com.ixtafen.policy.interf.OnlineAuthControlProvider
import com.ixtafen.policy.util.HttpUtil
import com.ixtafen.policy.util.PolicyStateObj
import com.ixtafen.policy.util.TimeUtil
import com.ixtafen.shared_preferences.SharedPreferencesUtil
import com.ixtafen.sp_state_notifier.SpState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import stubserver.PolicyServers
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RealNameAuthTest {
    private lateinit var activity: Activity
    /**
     * Records, in order, the onAuthSuccess modes and "exit".
     */
    private val calls = ArrayList<Any>()
    private val listener = object : OnPolicySupervisionDialogClickListener {
        override fun onAuthSuccess(authMode: EwPolicySDK.AuthMode) { calls.add(authMode) }
        override fun onExit() { calls.add("exit") }
    }

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        HttpUtil.serverBase = PolicyServers.start()
        TimeUtil.onServerTime(activity, System.currentTimeMillis())
        PolicyStateObj.state.update(SpState(activity, "policy_state"))
        PolicyStateObj.authState = EwPolicySDK.AuthMode.UnAuth
    }

    /**
     * The empty provider keeps every default of OnlineAuthControlProvider.
     */
    private fun auth(name: String, id: String, provider: OnlineAuthControlProvider = object : OnlineAuthControlProvider {}): Dialog {
        EwPolicySDK.createRealNameAuthDialog(activity).setProvider(provider).setListener(listener)
            .setChannel("test").create().show()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.ew_policy_real_name).setText(name)
        dialog.findViewById<EditText>(R.id.ew_policy_id_card).setText(id)
        // Reset before submitting, so only toasts caused by this submission are counted.
        ShadowToast.reset()
        val before = calls.size
        dialog.findViewById<View>(R.id.ew_policy_submit).performClick()
        // Waits up to 100 rounds of 50 ms; each round idles the looper so callbacks posted by
        // background work can run.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (calls.size > before || ShadowToast.shownToastCount() > 0) break
            Thread.sleep(50)
        }
        return dialog
    }

    /**
     * A refusal shows the given message, keeps the dialog open, calls no listener and leaves the
     * state UnAuth.
     */
    private fun assertRefused(dialog: Dialog, message: Int) {
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        assertTrue(calls.isEmpty())
        assertEquals(EwPolicySDK.AuthMode.UnAuth, EwPolicySDK.realNameAuthState())
    }

    @Test
    fun serverVerifiedAuthRecordsBirthdayAgeAndSex() {
        // The server verifies only people registered through addPerson, so this registration lets
        // the request succeed.
        PolicyServers.addPerson("李小红", GIRL_2012_03_15)
        val dialog = auth("李小红", GIRL_2012_03_15)
        assertEquals(listOf(EwPolicySDK.AuthMode.RealAuth), calls)
        assertFalse(dialog.isShowing)
        assertEquals(EwPolicySDK.AuthMode.RealAuth, EwPolicySDK.realNameAuthState())
        // The mode is stored in shared preferences as 4 under auth_state.
        assertEquals(4, SharedPreferencesUtil.getSharePreferValue(activity, "auth_state", -1))
        val birthday = EwPolicySDK.getUserBirthday(activity)
        assertEquals(listOf(2012, Calendar.MARCH, 15), listOf(birthday[Calendar.YEAR], birthday[Calendar.MONTH], birthday[Calendar.DAY_OF_MONTH]))
        val now = Calendar.getInstance()
        // Age counts whole years from today, one less before the birthday in the current year. For
        // example, on 1 March of year Y the expected age is Y − 2013.
        val beforeBirthday = now[Calendar.MONTH] < Calendar.MARCH || now[Calendar.MONTH] == Calendar.MARCH && now[Calendar.DAY_OF_MONTH] < 15
        val age = now[Calendar.YEAR] - 2012 - if (beforeBirthday) 1 else 0
        assertEquals(age, EwPolicySDK.getUserAge(activity))
        assertTrue(EwPolicySDK.isSchoolAge(activity))
        assertEquals(true, EwPolicySDK.isGirl(activity))
    }

    @Test
    fun providerChoosesSkipLocalOrPassOnConnectionError() {
        // isGirl is null while no ID is known.
        assertNull(EwPolicySDK.isGirl(activity))
        // isSkipAuthEnable accepts even empty fields as SkippedAuth. Sex stays unknown and the
        // user is not treated as school age.
        auth("", "", object : OnlineAuthControlProvider { override val isSkipAuthEnable = true })
        assertEquals(EwPolicySDK.AuthMode.SkippedAuth, EwPolicySDK.realNameAuthState())
        assertNull(EwPolicySDK.isGirl(activity))
        assertFalse(EwPolicySDK.isSchoolAge(activity))

        // isSkipServerAuthEnable checks the ID locally only, giving LocalIDCardNoAuth and the sex
        // read from the ID.
        auth("王明", MAN_1990_01_01, object : OnlineAuthControlProvider { override val isSkipServerAuthEnable = true })
        assertEquals(EwPolicySDK.AuthMode.LocalIDCardNoAuth, EwPolicySDK.realNameAuthState())
        assertEquals(false, EwPolicySDK.isGirl(activity))
        assertFalse(EwPolicySDK.isSchoolAge(activity))

        // Nothing is expected to listen on port 1, so the request fails.
        // isAuthPassedOnServerConnectError turns that failure into ServiceAutoPassAuth.
        HttpUtil.serverBase = "http://127.0.0.1:1"
        auth("王明", MAN_1990_01_01, object : OnlineAuthControlProvider { override val isAuthPassedOnServerConnectError = true })
        assertEquals(EwPolicySDK.AuthMode.ServiceAutoPassAuth, EwPolicySDK.realNameAuthState())
        assertEquals(listOf(EwPolicySDK.AuthMode.SkippedAuth, EwPolicySDK.AuthMode.LocalIDCardNoAuth, EwPolicySDK.AuthMode.ServiceAutoPassAuth), calls)
    }

    @Test
    fun refusalsKeepTheDialogOpen() {
        // A blank name fails the name check. The next ID differs from MAN_1990_01_01 only in its
        // last character and is refused as invalid.
        assertRefused(auth(" ", MAN_1990_01_01), R.string.ew_policy_auth_invalid_name)
        assertRefused(auth("王明", "110105199001010038"), R.string.ew_policy_auth_invalid_id)
        // Not registered with the real-name service.
        assertRefused(auth("王明", MAN_1990_01_01), R.string.ew_policy_auth_failed)
        // Without the provider's pass flag, a failed connection is refused with the network-error
        // message.
        HttpUtil.serverBase = "http://127.0.0.1:1"
        assertRefused(auth("王明", MAN_1990_01_01), R.string.ew_policy_auth_network_error)
    }

    @Test
    fun leavingGoesThroughTheExitConfirmation() {
        EwPolicySDK.createRealNameAuthDialog(activity).setListener(listener).create().show()
        val dialog = ShadowDialog.getLatestDialog()
        // Exit asks for confirmation. Continue closes only the confirmation; Exit there closes the
        // auth dialog and reports onExit.
        dialog.findViewById<View>(R.id.ew_policy_exit).performClick()
        val confirm = ShadowDialog.getLatestDialog()
        confirm.findViewById<View>(R.id.ew_policy_continue).performClick()
        assertFalse(confirm.isShowing)
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.ew_policy_exit).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ew_policy_exit).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("exit"), calls)
    }

    @Test
    fun schoolAgeDialogShowsItsAge() {
        var dismissed = false
        // The age given to setAge appears in the message. I-know dismisses the dialog, and the
        // dismiss listener runs once the looper is idled.
        EwPolicySDK.createSchoolAgeDialog(activity).setAge(12).setOnDismissListener { dismissed = true }.show()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<TextView>(R.id.ew_policy_school_age_msg).text.contains("12"))
        dialog.findViewById<View>(R.id.ew_policy_i_know).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dismissed)
    }

    /**
     * ID numbers that pass the ID check, shared with AntiAddictionTest. Their names give the
     * birthday and sex the tests expect.
     */
    companion object {
        const val GIRL_2012_03_15 = "11010520120315002X"
        const val MAN_1990_01_01 = "110105199001010037"
    }
}
