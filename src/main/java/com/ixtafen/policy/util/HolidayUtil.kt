/*
 * Keeps a bitmask of the current month's holidays, loading it from SharedPreferences under a
 * yyyyMM key or, if no entry exists, from a holiday JSON fetched over HTTP and then cached.
 * isHoliday checks that mask first and then searches a remote-config string for the yyyyMMdd date.
 * initialize must run before the mask can help; until then the mask is zero.
 */
package com.ixtafen.policy.util

import android.content.Context
import android.content.SharedPreferences

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.shared_preferences.SharedPreferencesUtil

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.json.JSONObject

/**
 * 访问假日数据，并根据此缓存位掩码。如未找到当前月份缓存数据，
 * 则访问此月数据进行缓存
 */
object HolidayUtil {

    /**
     * Bit n set means day n is a holiday. Day 15 is 1L shl 15, which is 32768, and days up to 31
     * fit in a Long.
     */
    private var monthHolidayFlag = 0L

    /**
     * 初始化假日缓存
     * @param context Context
     */
    fun initialize(context: Context) {
        val monthDate = SimpleDateFormat("yyyyMM", Locale.US).format(Date())
        val sharePrefer = SharedPreferencesUtil.getSharePrefer(context)
        if (sharePrefer.contains(monthDate)) {
            monthHolidayFlag = sharePrefer.getLong(monthDate, 0)
        } else if (monthDate.length == 6) {
            monthHolidayFlag = 0L
            val year = monthDate.substring(0, 4)
            val month = monthDate.substring(4)
            val json = HttpUtil.getJson("https://cdn.holidays.example/holiday/$year/$month.json")
            // On failure nothing is cached, so the next initialize tries the fetch again.
            if (json == null) {
                //net error or month holiday json not exist, return
                return
            }
            json.keys().forEach {
                // Only 5-character keys starting with the two-digit month are used. The day is
                // parsed from characters 3 and 4, so a final "09" sets bit 9, which is 512. Keys
                // that fail to parse are skipped.
                if (it.startsWith(month) && it.length == 5) {
                    try {
                        val day = Integer.parseInt(it.substring(3))
                        monthHolidayFlag = monthHolidayFlag or (1L shl day)
                    } catch (e: Exception) {
                    }
                }
            }
            val edit = sharePrefer.edit()
            edit.putLong(monthDate, monthHolidayFlag)
            // apply writes asynchronously, but the in-memory mask is already set.
            edit.apply()
        }
    }

    /**
     * 访问假日缓存或云配置缓存，查询当前是否是节假日
     * @return true表示节假日，false表示非
     */
    fun isHoliday(calendar: Calendar = Calendar.getInstance()): Boolean {
        //first query local config cache
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // Only the day of month is tested, so the bits apply to whichever month initialize loaded.
        if (monthHolidayFlag and (1L shl day) != 0L) {
            return true
        }
        //then query cloud normal string config cache
        val json = EwConfigSDK.UMENG.getStringValue("ewHolidays", "[]")
        val format = SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.time)
        // This is a plain substring search of the config text, and with the default "[]" it never
        // matches.
        return json.contains(format)
    }
}
