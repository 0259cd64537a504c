/*
 * Tracks today's local day number from time elapsed since boot, caching it in clockDate and
 * todayDate until the wall-clock day changes. getToday triggers inspectDate. That method compares
 * the boot day derived from the current clock with the stored "bootDate". When a new boot is
 * detected, checkShutdownInfo and setBootInfo store that boot's day and offset in statusPool.
 */
package com.ixtafen.status.util

import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.provider.Settings

import com.ixtafen.status.imp.StatusPool

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtil {

    /**
     * Wall-clock day number when todayDate was last computed; 0 means not yet computed.
     */
    private var clockDate = 0 //刷新Today时的ClockDate
    private var todayDate = 0

    fun getToday(context: Context, statusPool: StatusPool): Int {
        val dateNumberByTime = getDateNumberByTime(System.currentTimeMillis())
        // Recomputes on each local day change and while either cache is still 0.
        if (dateNumberByTime != clockDate || clockDate == 0 || todayDate == 0) {
            inspectDate(context, statusPool)
        }
        return todayDate
    }

    fun getDateString(date: Date): String {
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)
    }

    fun parseDate(dateString: String): Date? {
        return try {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(dateString)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Counts both ends: the same local day gives 1, consecutive days give 2.
     */
    fun days(startDate: Date, endDate: Date): Int {
        return getDateNumberByTime(endDate.time) - getDateNumberByTime(startDate.time) + 1
    }

    /**
     * Local days since the epoch using only the raw offset, ignoring daylight saving; with +8h,
     * 20:00 UTC on day 0 gives (72,000,000 + 28,800,000) / 86,400,000 = 1.
     */
    fun getDateNumberByTime(time: Long): Int {
        return ((time + TimeZone.getDefault().rawOffset) / (1000 * 60 * 60 * 24)).toInt()
    }

    fun getDaysByTime(time: Long): Int {
        return (time / (1000 * 60 * 60 * 24)).toInt()
    }

    //每天0点24点重新刷新当前时间
    private fun inspectDate(context: Context, statusPool: StatusPool) {
        // A mismatch with the boot day derived from the current clock means the clock moved or the
        // device rebooted.
        var sysDate = statusPool.getInt("bootDate") ?: 0
        val bootDate = getDateNumberByTime(System.currentTimeMillis() - SystemClock.elapsedRealtime())
        val clockDate = getDateNumberByTime(System.currentTimeMillis())
        if (bootDate != sysDate) {
            if (checkShutdownInfo(context, statusPool)) {
                sysDate = statusPool.getInt("bootDate") ?: 0
            }
            val bootOffset = statusPool.getLong("bootOffset") ?: 0L
            // A boot at 22:00 (offset 79,200,000 ms) plus 3 hours elapsed gives 90,000,000 ms, one
            // whole day, so bootDate + 1.
            todayDate = sysDate + getDaysByTime(SystemClock.elapsedRealtime() + bootOffset)
        } else {
            todayDate = clockDate
        }
        DateUtil.clockDate = clockDate
    }

    private fun checkShutdownInfo(context: Context, statusPool: StatusPool): Boolean {
        // On API 24+, a changed BOOT_COUNT marks a new boot and is stored for the next check.
        // Otherwise the "shutdown" flag decides, defaulting to true.
        val shutdown = if (Build.VERSION.SDK_INT >= 24) {
            try {
                val bootCount = Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT)
                if ((statusPool.getInt("bootCount") ?: 0) == bootCount) {
                    false
                } else {
                    statusPool.set("bootCount", bootCount)
                    true
                }
            } catch (e: Settings.SettingNotFoundException) {
                statusPool.getBoolean("shutdown") ?: true
            }
        } else {
            statusPool.getBoolean("shutdown") ?: true
        }
        if (shutdown) {
            statusPool.set("shutdown", false)
            setBootInfo(statusPool)
        }
        return shutdown
    }

    private fun setBootInfo(statusPool: StatusPool) {
        val bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime()
        val bootDate = getDateNumberByTime(bootTime)
        statusPool.set("bootDate", bootDate)
        statusPool.set("bootOffset", bootTime - ((bootDate * 1000L * 60 * 60 * 24) - TimeZone.getDefault().rawOffset))
    }

}
