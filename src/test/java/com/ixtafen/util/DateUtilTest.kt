/*
 * Tests DateUtil's day-number conversions and how it decides today's number when a process starts.
 * Day numbers depend on the default time zone, so the first test pins that zone and restores it in
 * finally. The second test zeroes DateUtil's cached static fields by reflection to act like a
 * fresh process, then moves uptime and sends a shutdown broadcast to see which clock decides the
 * day.
 */
package com.ixtafen.util

import android.app.Application
import android.content.Intent
import android.os.Looper
import java.time.Duration
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DateUtilTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun dayNumbersInverseAndNextDay() {
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"))
        try {
            val time = 1700000000000L // 2023-11-15 06:13 at UTC+8
            assertEquals(19676, DateUtil.getDateNumberByTime(time))
            // getTimeByDateNumber gives the first millisecond of the day in the default zone, so
            // it maps back to 19676, and one millisecond earlier falls in 19675.
            assertEquals(19676, DateUtil.getDateNumberByTime(DateUtil.getTimeByDateNumber(19676)))
            assertEquals(19675, DateUtil.getDateNumberByTime(DateUtil.getTimeByDateNumber(19676) - 1))
            // The next day's start from a mid-day time equals the start of day number 19677.
            assertEquals(DateUtil.getTimeByDateNumber(19677), DateUtil.getNextDayTime(time))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    // A new process: DateUtil keeps today until the wall-clock day changes
    private fun todayInNewProcess(): Int {
        // Both fields must be zeroed, or getTodayNum reuses the cached day instead of deciding
        // again.
        listOf("clockDate", "todayDate").forEach { DateUtil::class.java.getDeclaredField(it).apply { isAccessible = true }.setInt(null, 0) }
        return DateUtil.getTodayNum(context)
    }

    @Test
    fun todayFollowsUptimeUnlessShutdownRecorded() {
        val clockDay = DateUtil.getDateNumberByTime(System.currentTimeMillis())
        // With no uptime passed, the fresh start takes the wall-clock day.
        assertEquals(clockDay, todayInNewProcess())
        // Three days of uptime while the wall clock stays: the clock was set back
        ShadowSystemClock.advanceBy(Duration.ofDays(3))
        assertEquals(clockDay + 3, todayInNewProcess())
        // A shutdown recorded by ShutdownReceiver makes the next start a new boot
        context.sendBroadcast(Intent(Intent.ACTION_SHUTDOWN))
        // The broadcast reaches the receiver only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(clockDay, todayInNewProcess())
    }
}
