package com.ixtafen.policy.util

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Reads the 18-character resident ID number and the birthday it gives. Birthdays are ms at
 * 00:00 GMT+8; 0 means none recorded.
 */
object LocalAuth {

    private val WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val CHECK_CODES = "10X98765432"

    private fun calendar(): Calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA)

    /**
     * @return the birthday in ms and whether the holder is a woman (even 17th digit), or null when
     * the number's form, checksum or birthday is wrong.
     */
    fun readIdCard(idCard: String): Pair<Long, Boolean>? {
        val id = idCard.trim().uppercase(Locale.US)
        if (!Regex("\\d{17}[\\dX]").matches(id)) return null
        val sum = (0 until 17).sumOf { (id[it] - '0') * WEIGHTS[it] }
        if (CHECK_CODES[sum % 11] != id[17]) return null
        val birthday = calendar().apply {
            isLenient = false
            clear()
            set(id.substring(6, 10).toInt(), id.substring(10, 12).toInt() - 1, id.substring(12, 14).toInt())
        }
        val time = try {
            birthday.timeInMillis
        } catch (e: IllegalArgumentException) {
            return null
        }
        if (time > TimeUtil.curTime()) return null
        return Pair(time, (id[16] - '0') % 2 == 0)
    }

    /**
     * Under 18 on the server's date; no recorded birthday is not school age.
     */
    fun isSchoolAge(birthday: Long): Boolean {
        return birthday != 0L && getUserAge(birthday) < 18
    }

    /**
     * Whole years on the server's date, 0 when no birthday is recorded.
     */
    fun getUserAge(birthday: Long): Int {
        if (birthday == 0L) return 0
        val born = getUserBirthday(birthday)
        val now = calendar().apply { timeInMillis = TimeUtil.curTime() }
        var age = now[Calendar.YEAR] - born[Calendar.YEAR]
        if (now[Calendar.MONTH] < born[Calendar.MONTH] ||
            now[Calendar.MONTH] == born[Calendar.MONTH] && now[Calendar.DAY_OF_MONTH] < born[Calendar.DAY_OF_MONTH]) {
            age--
        }
        return age
    }

    fun getUserBirthday(birthday: Long): Calendar = calendar().apply { timeInMillis = birthday }
}
