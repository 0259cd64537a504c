/*
 * Exercises EwPolicySDK's play-time rules for minors, its health-tip dialog and its network
 * dialogs under Robolectric, against a local policy server from PolicyServers. setUp starts the
 * server, points HttpUtil.serverBase at it and seeds TimeUtil with the current time. The helpers
 * then move the server clock to a GMT+8 moment and ask isGameTime. The user's age comes from a
 * birthday stored in shared preferences, parsed from an ID number by LocalAuth. Holidays reach the
 * SDK either from the server, fetched during Builder.initialize, or from the ewHolidays key of
 * Umeng remote config.
 */
package com.ixtafen.policy

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.policy.builder.NetworkAvailableBuilder
import com.ixtafen.policy.dialog.HealthSystemDialog
import com.ixtafen.policy.interf.OnExitListener
import com.ixtafen.policy.interf.OnNetworkErrorClickListener
import com.ixtafen.policy.util.HttpUtil
import com.ixtafen.policy.util.LocalAuth
import com.ixtafen.policy.util.PolicyStateObj
import com.ixtafen.policy.util.TimeUtil
import com.ixtafen.shared_preferences.SharedPreferencesUtil
import com.ixtafen.sp_state_notifier.SpState
import com.umeng.cconfig.UMRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubserver.PolicyServers
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AntiAddictionTest {
    private lateinit var activity: Activity
    private val calls = ArrayList<String>()

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        HttpUtil.serverBase = PolicyServers.start()
        TimeUtil.onServerTime(activity, System.currentTimeMillis())
    }

    /**
     * Takes year, 1-based month and day, plus optional hour, minute and second that default to 0.
     * clear() drops the current time, including milliseconds, so the result is exact, and the
     * month is shifted to Calendar's 0-based form. For example, gmt8(y, 3, 1) is midnight of March
     * 1 in GMT+8.
     */
    private fun gmt8(vararg fields: Int): Calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA).apply {
        clear()
        set(fields[0], fields[1] - 1, fields[2], fields.getOrElse(3) { 0 }, fields.getOrElse(4) { 0 }, fields.getOrElse(5) { 0 })
    }

    /**
     * Moves the SDK's server time to the given moment, then asks whether play is allowed at that
     * moment.
     */
    private fun playsAt(vararg fields: Int): Boolean {
        TimeUtil.onServerTime(activity, gmt8(*fields).timeInMillis)
        return EwPolicySDK.isGameTime(activity)
    }

    /**
     * Stores the first element of LocalAuth.readIdCard's result as user_birthday. The !! fails the
     * test if the ID cannot be read.
     */
    private fun setBirthday(idCard: String) =
        SharedPreferencesUtil.setSharePreferValue(activity, "user_birthday", LocalAuth.readIdCard(idCard)!!.first)

    @Test
    fun builderInitializeLoadsStateAuthServerTimeAndHolidays() {
        // Gives the shared policy-state holder a fresh SpState and reads it. Flag 1 is then
        // written to the stored state, and initialize is expected to load it, turning
        // isAcceptedPrivatePolicy from false to true.
        PolicyStateObj.state.update(SpState(activity, "policy_state").also { it.value() })
        SpState(activity, "policy_state").addState(1L)
        // This stored auth mode is what initialize must restore as realNameAuthState.
        SharedPreferencesUtil.setSharePreferValue(activity, "auth_state", EwPolicySDK.AuthMode.DatabaseCompareAuth._value)
        // The clock is pushed a day ahead, so the check below shows that initialize fetched fresh
        // server time.
        TimeUtil.onServerTime(activity, System.currentTimeMillis() + 86_400_000L)
        val now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA)
        // Picks the first Monday-to-Thursday among the first seven days of the current GMT+8
        // month, at 20:30. For a minor, gameTimeWindowForMinors shows this slot is refused on such
        // weekdays unless the day is a holiday.
        val holiday = (1..7).map { gmt8(now[Calendar.YEAR], now[Calendar.MONTH] + 1, it, 20, 30) }
            .first { it[Calendar.DAY_OF_WEEK] in Calendar.MONDAY..Calendar.THURSDAY }
        PolicyServers.addHoliday(SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = holiday.timeZone }.format(holiday.time))
        assertFalse(EwPolicySDK.isAcceptedPrivatePolicy())

        EwPolicySDK.Builder(activity).willUseRealAuthPlugin().initialize()
        assertTrue(EwPolicySDK.isAcceptedPrivatePolicy())
        assertEquals(EwPolicySDK.AuthMode.DatabaseCompareAuth, EwPolicySDK.realNameAuthState())
        // Polls up to 100 times, 50 ms apart, for a shared-preferences key named by the current
        // yyyyMM. initialize writes this key asynchronously, and the holiday check below needs it.
        val monthKey = SimpleDateFormat("yyyyMM", Locale.getDefault()).format(Date())
        for (i in 0 until 100) {
            if (SharedPreferencesUtil.getSharePrefer(activity).contains(monthKey)) break
            Thread.sleep(50)
        }
        // initialize replaced the shifted clock with the server's time, to within 5 s.
        assertTrue(Math.abs(EwPolicySDK.curServerTime() - System.currentTimeMillis()) < 5000)
        setBirthday(RealNameAuthTest.GIRL_2012_03_15)
        // The minor may now play on the holiday weekday evening.
        assertTrue(playsAt(holiday[Calendar.YEAR], holiday[Calendar.MONTH] + 1, holiday[Calendar.DAY_OF_MONTH], 20, 30))
    }

    @Test
    fun gameTimeWindowForMinors() {
        // An adult may play on a weekday morning.
        setBirthday(RealNameAuthTest.MAN_1990_01_01)
        assertTrue(playsAt(2026, 12, 17, 10, 0))
        setBirthday(RealNameAuthTest.GIRL_2012_03_15)
        // For a minor, only 20:00:00 to 20:59:59 is open on a Friday, and each boundary is checked
        // to the second.
        assertFalse(playsAt(2026, 12, 18, 19, 59, 59)) // Friday
        assertTrue(playsAt(2026, 12, 18, 20, 0, 0))
        assertTrue(playsAt(2026, 12, 18, 20, 59, 59))
        assertFalse(playsAt(2026, 12, 18, 21, 0, 0))
        assertTrue(playsAt(2026, 12, 20, 20, 30)) // Sunday
        assertFalse(playsAt(2026, 12, 21, 20, 30)) // Monday
        assertFalse(playsAt(2026, 12, 17, 20, 30)) // Thursday
        // A holiday from the ewHolidays config.
        val file = File.createTempFile("umeng", ".json").apply { writeText("{\"ewHolidays\":\"[20261217]\"}") }
        // The system property points UMRemoteConfig at this JSON file. init, idling the looper and
        // activeFetchConfig run in this order before the value is read through EwConfigSDK.UMENG.
        System.setProperty("umeng.cconfig.file", file.path)
        UMRemoteConfig.getInstance().init(activity)
        shadowOf(Looper.getMainLooper()).idle()
        UMRemoteConfig.getInstance().activeFetchConfig()
        assertEquals("[20261217]", EwConfigSDK.UMENG.getStringValue("ewHolidays", "[]"))
        // The Thursday evening refused above is now allowed, because the config lists that day as
        // a holiday.
        assertTrue(playsAt(2026, 12, 17, 20, 30))
    }

    @Test
    fun checkGameTimeShowsHealthTipsOnce() {
        setBirthday(RealNameAuthTest.GIRL_2012_03_15)
        // At noon on a Wednesday the minor is outside play time.
        TimeUtil.onServerTime(activity, gmt8(2026, 12, 16, 12, 0).timeInMillis) // Wednesday
        val listener = object : OnExitListener { override fun onExit() { calls.add("exit") } }
        // The first call returns true and opens the tips dialog. A call while it is still showing
        // returns false, and once it is closed the next call returns true again.
        assertTrue(EwPolicySDK.checkGameTime(activity, listener))
        val tips = ShadowDialog.getLatestDialog()
        assertFalse(EwPolicySDK.checkGameTime(activity, listener))
        // I-know closes the tips, and after the looper runs it calls onExit.
        tips.findViewById<View>(R.id.ew_policy_i_know).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("exit"), calls)
        assertFalse(tips.isShowing)
        assertTrue(EwPolicySDK.checkGameTime(activity, listener))
        ShadowDialog.getLatestDialog().dismiss()

        // The health-system dialog closes from its own close button, without any listener.
        val system = HealthSystemDialog.Builder(activity).create()
        system.show()
        system.findViewById<View>(R.id.ew_policy_close).performClick()
        assertFalse(system.isShowing)
    }

    @Test
    fun networkCheckAndErrorDialog() {
        // With Robolectric's default active network, both checks pass and no dialog is shown.
        assertTrue(EwPolicySDK.isNetworkAvailable(activity))
        assertTrue(EwPolicySDK.networkDialogBuilder(activity).isNetworkAvailable())
        assertEquals(null, ShadowDialog.getLatestDialog())
        val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Clearing the active network makes the SDK report no connection.
        shadowOf(manager).setActiveNetworkInfo(null)
        assertFalse(EwPolicySDK.isNetworkAvailable(activity))
        val listener = object : OnNetworkErrorClickListener {
            override fun onClickIKnow() { calls.add("iKnow") }
            override fun onGotoSetting() { calls.add("setting") }
        }
        // When offline, networkDialogBuilder shows an error dialog. Its I-know button reports
        // onClickIKnow and closes it.
        assertFalse(EwPolicySDK.networkDialogBuilder(activity).setListener(listener).isNetworkAvailable())
        val error = ShadowDialog.getLatestDialog()
        error.findViewById<View>(R.id.ew_policy_i_know).performClick()
        assertFalse(error.isShowing)
        // NetworkAvailableBuilder configures its dialog through the lambda. The settings button
        // starts Settings.ACTION_SETTINGS and reports onGotoSetting, completing the expected call
        // order.
        assertFalse(NetworkAvailableBuilder(activity).setDialogOnUnAvailable { it.setListener(listener) }.isAvailable())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ew_policy_goto_setting).performClick()
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertEquals(listOf("iKnow", "setting"), calls)
    }
}
