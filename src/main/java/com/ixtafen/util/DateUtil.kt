/*
 * Computes today's local day number from the boot day plus time elapsed since boot, so clock
 * changes after boot do not shift it. State lives in SharedPreferencesUtil under "bootDate",
 * "bootOffset", "bootCount" and "shutdown". The cached clockDate and todayDate are refreshed by
 * inspectDate whenever the wall-clock day changes. The remaining helpers convert between epoch
 * milliseconds and local day numbers using only the zone's raw offset.
 */
package com.ixtafen.util

import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.provider.Settings

import com.ixtafen.shared_preferences.SharedPreferencesUtil

import java.util.TimeZone

import kotlin.jvm.JvmStatic

object DateUtil {

    /**
     * Wall-clock day number at the last refresh of todayDate; 0 forces a refresh.
     */
    private var clockDate = 0 //刷新Today时的ClockDate
    private var todayDate = 0

    @JvmStatic
    fun getTodayNum(context: Context): Int {
        val dateNumberByTime = getDateNumberByTime(System.currentTimeMillis())
        if (dateNumberByTime != clockDate || clockDate == 0 || todayDate == 0) {
            inspectDate(context)
        }
        return todayDate
    }

    @JvmStatic
    fun getTimeByDateNumber(date: Int): Long {
        // Inverse of getDateNumberByTime: the epoch millisecond of that day's local midnight,
        // ignoring daylight saving.
        return date * 24L * 3600000L - TimeZone.getDefault().rawOffset
    }

    @JvmStatic
    fun getBootOffset(context: Context): Long {
        // Runs first so that a new boot's offset is stored before it is read.
        inspectDate(context)
        // Milliseconds from the boot day's local midnight to the boot moment.
        return SharedPreferencesUtil.getSharePreferValue(context, "bootOffset", 0L)
    }

    @JvmStatic
    fun getDateNumberByTime(time: Long): Int {
        return ((time + TimeZone.getDefault().rawOffset) / (1000 * 60 * 60 * 24)).toInt()
    }

    @JvmStatic
    fun getDaysByTime(time: Long): Int {
        // Whole days in a duration, rounded toward zero.
        return (time / (1000 * 60 * 60 * 24)).toInt()
    }

    @JvmStatic
    fun getNextDayTime(time: Long): Long {
        // With a +8h raw offset and time 0, days = 1, so the result is 86,400,000 − 28,800,000 =
        // 57,600,000, the next local midnight.
        val days = (time + TimeZone.getDefault().rawOffset) / (1000 * 60 * 60 * 24) + 1
        return days * 1000 * 60 * 60 * 24L - TimeZone.getDefault().rawOffset
    }

    //每天0点24点重新刷新当前时间
    private fun inspectDate(context: Context) {
        val storedBootDate = SharedPreferencesUtil.getSharePreferValue(context, "bootDate", 0)
        val bootDate = getDateNumberByTime(System.currentTimeMillis() - SystemClock.elapsedRealtime())
        val clockDate = getDateNumberByTime(System.currentTimeMillis())
        // Differs after a reboot or a clock change; only a detected new boot rewrites the stored
        // boot day.
        if (bootDate != storedBootDate) {
            val date = if (checkShutdownInfo(context)) {
                SharedPreferencesUtil.getSharePreferValue(context, "bootDate", 0)
            } else {
                storedBootDate
            }
            val bootOffset = SharedPreferencesUtil.getSharePreferValue(context, "bootOffset", 0L)
            // Elapsed time plus the boot's offset into its day, in whole days, gives how many
            // local days have passed since the boot day.
            todayDate = date + getDaysByTime(SystemClock.elapsedRealtime() + bootOffset)
        } else {
            todayDate = clockDate
        }
        DateUtil.clockDate = clockDate
    }

    private fun checkShutdownInfo(context: Context): Boolean {
        // A changed BOOT_COUNT marks a new boot and is saved. Without it, the stored "shutdown"
        // flag decides, defaulting to true.
        val shutdown = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                val value = Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT)
                if (SharedPreferencesUtil.getSharePreferValue(context, "bootCount", 0) == value) {
                    false
                } else {
                    SharedPreferencesUtil.setSharePreferValue(context, "bootCount", null, value)
                    true
                }
            } catch (e: Settings.SettingNotFoundException) {
                SharedPreferencesUtil.getSharePreferValue(context, "shutdown", true)
            }
        } else {
            SharedPreferencesUtil.getSharePreferValue(context, "shutdown", true)
        }
        // Clears the flag and records the current boot so later calls see no change.
        if (shutdown) {
            SharedPreferencesUtil.setSharePreferValue(context, "shutdown", false)
            setBootInfo(context)
        }
        return shutdown
    }

    private fun setBootInfo(context: Context) {
        val bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime()
        val bootDate = getDateNumberByTime(bootTime)
        SharedPreferencesUtil.setSharePreferValue(context, "bootDate", null, bootDate)
        SharedPreferencesUtil.setSharePreferValue(context, "bootOffset", null, null, null, bootTime - ((bootDate * 1000L * 60 * 60 * 24) - TimeZone.getDefault().rawOffset))
    }

}
