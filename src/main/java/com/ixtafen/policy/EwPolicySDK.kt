/*
 * Acts as the single entry point of the policy library. A Builder loads stored policy and
 * authentication state, then starts a background network and holiday check, and the remaining
 * functions hand out dialog and content builders or answer questions about the user and the clock.
 * Shared state lives in PolicyStateObj, which Builder.initialize fills from stored preferences, so
 * the query functions that read it are meant to run after initialization. Age, birthday and sex
 * answers read values stored under user_birthday and user_sex. The play-time check combines the
 * stored birthday with the server time from TimeUtil.
 */
package com.ixtafen.policy

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.policy.builder.NetworkAvailableBuilder
import com.ixtafen.policy.builder.PolicyContentBuilder
import com.ixtafen.policy.dialog.HealthTipsDialog
import com.ixtafen.policy.dialog.NetworkErrorDialog
import com.ixtafen.policy.dialog.PrivatePolicyDialog
import com.ixtafen.policy.dialog.RealNameAuthDialog
import com.ixtafen.policy.dialog.SchoolAgeDialog
import com.ixtafen.policy.interf.OnExitListener
import com.ixtafen.policy.interf.OnPolicySupervisionDialogClickListener
import com.ixtafen.policy.interf.OnPrivatePolicyClickListener
import com.ixtafen.policy.interf.OnlineAuthControlProvider
import com.ixtafen.sp_state_notifier.SpState
import com.ixtafen.policy.util.HolidayUtil
import com.ixtafen.policy.util.HttpUtil
import com.ixtafen.policy.util.LocalAuth
import com.ixtafen.policy.util.PolicyStateObj
import com.ixtafen.policy.util.TimeUtil
import com.ixtafen.shared_preferences.SharedPreferencesUtil

import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object EwPolicySDK {

    /**
     * 在中国大陆发布
     */
    const val CN_CHINA = 1

    /**
     * 在海外发布
     */
    const val GP_OVERSEAS = 2

    /**
     * Marks Int values that are meant to be CN_CHINA or GP_OVERSEAS; it has no body and carries no
     * checks of its own.
     */
    internal annotation class PublishArea

    /**
     * Records on each public function which publish areas it is meant for; nothing in this object
     * reads it at run time.
     */
    internal annotation class SupportPublishArea(vararg val values: Int)

    /**
     * 2(OnBottom) 显示在底部
     * 3（OnLeft）显示在左边
     * 1(Invisible)  不显示
     * 4（OnLine Ctrl） 在线控制
     */
    enum class DisagreeState(val No_: Int) {
        /**
         * No_ is the numeric code, and declaration order differs from code order, so ordinal and
         * No_ must not be used interchangeably.
         */
        OnBottom(2), OnLeft(3), Invisible(1), OnLineCtrl(4)
    }

    /**
     * Numeric codes run 1 to 4 in declaration order, so here ordinal plus one equals No_.
     */
    enum class DisagreeAction(val No_: Int) {
        Exit(1), ShowDialog(2), ShowToast(3), OnLineCtrl(4)
    }

    /**
     * Pairs each account with a display name and a numeric code. Codes 1 to 10 are unique but some
     * names repeat, so a lookup by number, as in EwPolicyWebView, finds one account while a lookup
     * by name may not.
     */
    enum class PolicyAccount(val accountName: String, val No_: Int) {
        MAINLAND_CHINA("Acme Studio", 1),
        GP_FOCUS_APPS("Brightleaf Labs", 2),
        GP_IXTAFEN("Acme Studio", 3),
        GP_CREATIVE_APPS("Maple Works", 4),
        GP_PUZZLE_GAME_FOR_FREE("Riddle Corner", 5),
        GP_HAPPY_COLORING("Sunny Palette", 6),
        GP_COLOR_FIT("Tintbox", 7),
        GP_DRAW_APP("Sketchly", 8),
        GP_HAPPY_DRAW("Glad Pencil", 9),
        GP_COLOR_JOY("Hue Delight", 10)
    }

    /**
     * Only set by the deprecated setChannel and only read by the deprecated
     * showRealNameAuthDialog; it stays null otherwise.
     */
    private var channel: String? = null

    /**
     * 防沉迷中需要用到的服务器时间和其他策略开关需要用到的服务器时间，
     * 使用同一个服务器时间来源
     */
    @PublishArea
    internal var publishArea = GP_OVERSEAS

    // 允许未成年人游戏的星期（周五、周六、周日）
    private val GAME_DAYS_OF_WEEK = arrayOf(6, 7, 1)

    /**
     * Kept for old callers: it always builds with the real-name plugin, which also forces the
     * publish area to CN_CHINA.
     */
    @Deprecated("通过Builder完成初始化", ReplaceWith("Builder(context).initialize()", "com.ixtafen.policy.EwPolicySDK.Builder"))
    @JvmStatic
    fun initialize(context: Context, remoteSource: EwConfigSDK.RemoteSource) {
        Builder(context)
            .willUseRealAuthPlugin()
            .initialize()
    }

    class Builder(private val context: Context) {
        private var useRealNameAuth = false
        /**
         * Overwrites the process-wide publishArea at once, not at initialize. A later
         * willUseRealAuthPlugin call resets it to CN_CHINA, so the order of builder calls decides
         * the final area.
         */
        fun willRequestServerTime(@PublishArea publishArea: Int): Builder {
            EwPolicySDK.publishArea = publishArea
            return this
        }

        @SupportPublishArea(values = [CN_CHINA])
        fun willUseRealAuthPlugin(): Builder {
            EwPolicySDK.publishArea = CN_CHINA
            this.useRealNameAuth = true
            return this
        }

        /**
         * Loads the stored policy state synchronously, then restores the saved AuthMode when the
         * plugin is on. A stored number that matches no AuthMode leaves authState as it was. The
         * network work runs on a new thread so the caller is not blocked, and that thread returns
         * early when there is no connection.
         */
        fun initialize() {
            PolicyStateObj.state.update(SpState(context, "policy_state"))
            if (useRealNameAuth) {
                val stateValue = SharedPreferencesUtil.getSharePreferValue(context, "auth_state", AuthMode.UnAuth._value)
                AuthMode.values().firstOrNull { it._value == stateValue }?.let { PolicyStateObj.authState = it }
            }
            TimeUtil.inspectTime(context)
            Thread {
                if (!HttpUtil.getNetworkState(context)) {
                    return@Thread
                }
                // Picks a host that can be reached in the chosen area. publishArea is read when
                // the thread runs, so it reflects the last builder call made before then.
                val url = if (publishArea == CN_CHINA) {
                    "https://www.baidu.com"
                } else {
                    "https://www.google.com"
                }
                //验证网络是否畅通
                HttpUtil.isServerEnable(url, 3, context)
                // Holiday data is loaded only with the real-name plugin, and only after
                // getNetworkState reported a connection; the reachability result above does not
                // gate it.
                if (useRealNameAuth) {
                    HolidayUtil.initialize(context)
                }
            }.start()
        }

    }

    @Deprecated("新策略，无需再设置")
    fun setChannel(channel: String) {
        this.channel = channel
    }

    //region 年龄段

    @Deprecated("使用createSchoolAgeDialog", ReplaceWith("createSchoolAgeDialog(context)"))
    @JvmStatic
    fun showSchoolAgeDialog(context: Context, onDismissListener: DialogInterface.OnDismissListener? = null) {
        val builder = createSchoolAgeDialog(context)
        onDismissListener?.let { builder.setOnDismissListener(it) }
        builder.show()
    }

    @SupportPublishArea(CN_CHINA)
    @JvmStatic
    fun createSchoolAgeDialog(context: Context): SchoolAgeDialog.Builder {
        return SchoolAgeDialog.Builder(context)
    }

    //endregion


    //region 隐私政策

    @Deprecated("使用createPrivatePolicyDialog", ReplaceWith("createPrivatePolicyDialog(context)"))
    @JvmStatic
    fun showPrivatePolicyDialog(context: Context, disagreeState: DisagreeState = DisagreeState.OnLineCtrl, listener: OnPrivatePolicyClickListener? = null) {
        val builder = createPrivatePolicyDialog(context)
        builder.setDisagreeState(disagreeState)
        // Unlike createPrivatePolicyDialog, this path always sets the builder to CN_CHINA,
        // whatever area the SDK was initialized with.
        builder.setPublishArea(CN_CHINA)
        if (listener != null) builder.setOnPrivatePolicyClickListener(listener)
        builder.show()
    }

    /**
     * 创建 个人信息保护政策对话框
     */
    @SupportPublishArea(values = [CN_CHINA, GP_OVERSEAS])
    @JvmStatic
    fun createPrivatePolicyDialog(context: Context): PrivatePolicyDialog.Builder {
        return PrivatePolicyDialog.Builder(context)
    }

    /**
     * 获取Html格式的协议
     */
    @Deprecated("使用createPolicyContent", ReplaceWith("createPolicyContent(context).setTextColor(0x3d3d3d).setBackgroundColor(Color.WHITE).setContentType(PolicyContentBuilder.PRIVACY_POLICY).setPolicyAccount(PolicyAccount.MAINLAND_CHINA).create()", "com.ixtafen.policy.EwPolicySDK.createPolicyContent", "android.graphics.Color", "com.ixtafen.policy.builder.PolicyContentBuilder", "com.ixtafen.policy.EwPolicySDK.PolicyAccount"))
    @JvmStatic
    fun getPrivatePolicyContent(context: Context): String {
        // Fixed dark-gray text on white with the mainland account; the returned string is the HTML
        // produced by PolicyContentBuilder.create.
        return createPolicyContent(context)
            .setTextColor(0x3D3D3D)
            .setBackgroundColor(Color.WHITE)
            .setContentType(PolicyContentBuilder.PRIVACY_POLICY)
            .setPolicyAccount(PolicyAccount.MAINLAND_CHINA)
            .create()
    }

    @Deprecated("使用createPolicyContent", ReplaceWith("createPolicyContent(context).setTextColor(0x3d3d3d).setBackgroundColor(Color.WHITE).setContentType(PolicyContentBuilder.TERMS_OF_SERVICE).setPolicyAccount(PolicyAccount.MAINLAND_CHINA).create()", "com.ixtafen.policy.EwPolicySDK.createPolicyContent", "android.graphics.Color", "com.ixtafen.policy.builder.PolicyContentBuilder", "com.ixtafen.policy.EwPolicySDK.PolicyAccount"))
    @JvmStatic
    fun getTermsOfServiceContent(context: Context): String {
        return createPolicyContent(context)
            .setTextColor(0x3D3D3D)
            .setBackgroundColor(Color.WHITE)
            .setContentType(PolicyContentBuilder.TERMS_OF_SERVICE)
            .setPolicyAccount(PolicyAccount.MAINLAND_CHINA)
            .create()
    }

    @SupportPublishArea(values = [CN_CHINA, GP_OVERSEAS])
    @JvmStatic
    fun createPolicyContent(context: Context): PolicyContentBuilder {
        return PolicyContentBuilder(context)
    }

    /**
     * 同意类型开关
     */
    @SupportPublishArea(values = [CN_CHINA, GP_OVERSEAS])
    @JvmStatic
    fun isAcceptedPrivatePolicy(): Boolean {
        // Answers with the check for state 1L on the store that Builder.initialize installs; if
        // called earlier, it reads whatever store PolicyStateObj held before.
        return PolicyStateObj.state.hasState(1L)
    }
    //endregion

    //region 实名认证
    @Deprecated("使用createRealNameAuthDialog", ReplaceWith("createRealNameAuthDialog(context)"))
    @JvmStatic
    fun showRealNameAuthDialog(context: Context, listener: OnPolicySupervisionDialogClickListener, provider: OnlineAuthControlProvider? = null) {
        val builder = RealNameAuthDialog.Builder(context)
        provider?.let { builder.setProvider(it) }
        builder.setListener(listener)
        // Passes the channel from the deprecated setChannel, which is null unless that setter was
        // called.
        builder.setChannel(channel)
        builder.create().show()
    }

    /**
     * 创建实名认证对话框
     */
    @SupportPublishArea(values = [CN_CHINA])
    @JvmStatic
    fun createRealNameAuthDialog(context: Context): RealNameAuthDialog.Builder {
        return RealNameAuthDialog.Builder(context)
    }

    /**
     * 获取实名认证状态
     */
    @SupportPublishArea(values = [CN_CHINA])
    @JvmStatic
    fun realNameAuthState(): EwPolicySDK.AuthMode {
        // Returns the value restored in Builder.initialize when the real-name plugin is enabled;
        // otherwise it returns whatever PolicyStateObj starts with.
        return PolicyStateObj.authState
    }

    enum class AuthMode(val _value: Int) {
        /**
         * Builder.initialize matches these values, 4 down to -1, against the stored auth_state
         * preference. UnAuth(-1) is also the default read when nothing is stored.
         */
        RealAuth(4), DatabaseCompareAuth(3), ServiceAutoPassAuth(2), LocalIDCardNoAuth(1), SkippedAuth(0), UnAuth(-1)
    }

    //endregion
    //region 防沉迷

    /**
     * 判断当前用户是否是防沉迷时段
     * @return 允许游戏的时段
     */
    @SupportPublishArea(values = [CN_CHINA])
    @JvmStatic
    fun isGameTime(context: Context): Boolean {
        // A missing birthday reads as 0L, and LocalAuth alone decides whether that value counts as
        // school age.
        val birthday = SharedPreferencesUtil.getSharePreferValue(context, "user_birthday", 0L)
        // Users who are not school age may play at any time, so the remaining checks apply only to
        // school-age users.
        if (!LocalAuth.isSchoolAge(birthday)) {
            return true
        }

        // Weekday and hour are taken in the GMT+8 zone, so they follow China time whatever zone
        // the device uses.
        val serverTimeCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA)
        serverTimeCalendar.time = Date(curServerTime())
        // Blocks play on days that are neither Friday, Saturday, Sunday nor a holiday. Example: a
        // non-holiday Wednesday at 20:30 GMT+8 returns false here.
        if (!GAME_DAYS_OF_WEEK.contains(serverTimeCalendar[Calendar.DAY_OF_WEEK]) && !HolidayUtil.isHoliday(serverTimeCalendar)) {
            return false
        }

        // On allowed days only the 20:00 to 20:59 hour passes. Saturday 20:15 returns true, while
        // Saturday 21:00 returns false.
        return serverTimeCalendar[Calendar.HOUR_OF_DAY] == 20
    }

    /**
     * 判断当前用户是未成年
     */
    @SupportPublishArea(values = [CN_CHINA])
    @JvmStatic
    fun isSchoolAge(context: Context): Boolean {
        val birthday = SharedPreferencesUtil.getSharePreferValue(context, "user_birthday", 0L)
        return LocalAuth.isSchoolAge(birthday)
    }

    /**
     * 返回当前用户年龄
     */
    @SupportPublishArea(values = [CN_CHINA])
    @JvmStatic
    fun getUserAge(context: Context): Int {
        val birthday = SharedPreferencesUtil.getSharePreferValue(context, "user_birthday", 0L)
        return LocalAuth.getUserAge(birthday)
    }

    /**
     * 获取用户生日
     */
    @SupportPublishArea(values = [CN_CHINA])
    @JvmStatic
    fun getUserBirthday(context: Context): Calendar {
        val birthday = SharedPreferencesUtil.getSharePreferValue(context, "user_birthday", 0L)
        return LocalAuth.getUserBirthday(birthday)
    }

    /**
     * 获取用户是否为女士
     */
    @SupportPublishArea(values = [CN_CHINA])
    @JvmStatic
    fun isGirl(context: Context): Boolean? {
        // Returns null until state 4L is present, so callers can tell an unknown sex from a stored
        // false.
        return if (PolicyStateObj.state.hasState(4L)) SharedPreferencesUtil.getSharePreferValue(context, "user_sex", false) else null
    }

    /**
     * 检查游戏时间，若为防沉迷时间，弹窗后返回
     * @return 是否弹出对话框
     */
    @SupportPublishArea(values = [CN_CHINA])
    @JvmStatic
    fun checkGameTime(context: Context, listener: OnExitListener): Boolean {
        // The shared hasShowingDialog flag keeps a second dialog from stacking while one is open.
        // The result is false both when play is allowed and when a dialog is already showing.
        if (!HealthTipsDialog.hasShowingDialog && !isGameTime(context)) {
            val dialog = getHealthTipsDialog(context, listener)
            // Clears the flag on dismiss so that the next checkGameTime call can show a dialog
            // again.
            dialog.setOnDismissListener { HealthTipsDialog.hasShowingDialog = false }
            HealthTipsDialog.hasShowingDialog = true
            dialog.show()
            return true
        }
        return false
    }

    /**
     * 获取防沉迷对话框，非防沉迷时段也会弹出
     */
    @SupportPublishArea(values = [CN_CHINA])
    @JvmStatic
    fun getHealthTipsDialog(context: Context, listener: OnExitListener): Dialog {
        // Builds the dialog without checking the time; checkGameTime adds the time check and the
        // single-dialog guard.
        return HealthTipsDialog.Builder(context)
            .setListener(listener)
            .create()
    }
    //endregion

    @SupportPublishArea(values = [CN_CHINA, GP_OVERSEAS])
    fun isNetworkAvailable(context: Context) = NetworkAvailableBuilder(context).isAvailable()

    @SupportPublishArea(values = [CN_CHINA, GP_OVERSEAS])
    fun networkDialogBuilder(context: Context): NetworkErrorDialog.Builder {
        return NetworkErrorDialog.Builder(context)
    }

    /**
     * 获取当前服务器时间
     * @return 返回当前服务器时间，毫秒
     */
    @SupportPublishArea(values = [CN_CHINA, GP_OVERSEAS])
    fun curServerTime(): Long {
        // The anti-addiction check and outside callers read time from this same TimeUtil source.
        return TimeUtil.curTime()
    }

}
