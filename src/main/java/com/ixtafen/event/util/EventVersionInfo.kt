/*
 * Keeps a per-device history in shared preferences of the versions of this event library that have
 * run. initializeLib comes first: it fixes the version constants and reads the stored bitset of
 * versions. It then decides between first use, upgrade and unchanged version, sets this version's
 * bit, and finishes through applyLibVersionInfo. isUsedLibVersion answers from that in-memory
 * bitset.
 */
package com.ixtafen.event.util

import android.content.Context
import android.content.SharedPreferences

import com.ixtafen.shared_preferences.SafeSharedPreferences
import com.ixtafen.shared_preferences.SharedPreferencesUtil
import com.ixtafen.remote_config.util.AnalyticsVersionInfo

object EventVersionInfo {
    /**
     * True only when there is no stored current version and AnalyticsVersionInfo.firstOpen is
     * true.
     */
    var libFirstUse: Boolean = false
    var libFirstVersion = 0
    /**
     * The previously stored version code, or LIB_VERSION_CODE itself when nothing changed or this
     * is the first use.
     */
    var libUpgradeFromVersion = 0
    var LIB_VERSION_CODE = 0
    lateinit var LIB_VERSION_NAME: String

    /**
     * Holds one bit per version code: code v sits at bit (v % 64) - 1 of word v / 64.
     */
    var libVersionCodes: LongArray = longArrayOf(0)


    fun initializeLib(context: Context) {
        LIB_VERSION_CODE = 37
        LIB_VERSION_NAME = "1.3.10"

        val spf = SharedPreferencesUtil.getSharePrefer(context)
        var curVersion = spf.getInt("libCurrentVersion", -1)
        // If analytics reports a later open but no version is stored, the install is treated as
        // coming from version 1.
        if (curVersion == -1 && !AnalyticsVersionInfo.firstOpen) {
            curVersion = 1
        }
        val spfEditor = spf.edit()
        getLibRecordVersions(spf, spfEditor)
        if (curVersion == -1) {
            libFirstUse = true
            libUpgradeFromVersion = LIB_VERSION_CODE
            libFirstVersion = libUpgradeFromVersion
            addLibRecordCurVersion(spfEditor)
        } else if (curVersion != LIB_VERSION_CODE) {
            libFirstUse = false
            libUpgradeFromVersion = curVersion
            libFirstVersion = spf.getInt("libFirstVersion", curVersion)
            addLibRecordCurVersion(spfEditor)
        } else {
            libFirstUse = false
            libUpgradeFromVersion = LIB_VERSION_CODE
            libFirstVersion = spf.getInt("libFirstVersion", curVersion)
        }
        applyLibVersionInfo(context)
    }

    private fun getLibRecordVersions(
        spf: SafeSharedPreferences,
        editor: SharedPreferences.Editor
    ) {
        // Ceiling of code / 64: for 37, (37 + 63) / 64 = 1 word.
        val longNum = (LIB_VERSION_CODE + 64 - 1) / 64
        libVersionCodes = LongArray(longNum)
        var index = 0
        while (index < longNum) {
            if (spf.contains("lib_version_codes$index")) {
                libVersionCodes[index] = spf.getLong("lib_version_codes$index", 0)
            } else {
                // Staged on the editor only; these zeros are saved only when that editor is
                // applied.
                editor.putLong("lib_version_codes$index", 0)
            }
            index++
        }
    }


    private fun addLibRecordCurVersion(editor: SharedPreferences.Editor) {
        val index = (LIB_VERSION_CODE / 64)
        val curIdVersion = (LIB_VERSION_CODE % 64)
        if (index < libVersionCodes.size) {
            // With code 37, bit 36 of word 0 is set.
            libVersionCodes[index] = libVersionCodes[index] or (1L shl (curIdVersion - 1))
            editor.putLong("lib_version_codes$index", libVersionCodes[index])
        }
        editor.apply()
    }


    fun applyLibVersionInfo(context: Context) {
        val spf = SharedPreferencesUtil.getSharePrefer(context)
        val spfEditor = spf.edit()
        if (libFirstUse) {
            spfEditor.putInt("libFirstVersion", libFirstVersion)
            spfEditor.putInt("libCurrentVersion", LIB_VERSION_CODE)
        } else {
            if (LIB_VERSION_CODE == libUpgradeFromVersion) {
                return
            }
            spfEditor.putInt("libCurrentVersion", LIB_VERSION_CODE)
        }
        spfEditor.apply()
    }

    /**
     * 是否安装过这个版本
     */
    fun isUsedLibVersion(versionCode: Int): Boolean {
        // With 37, bit 36 of word 0 is tested; an index outside the array returns false.
        val index = (versionCode / 64)
        val curIdVersion = (versionCode % 64)
        if (index < libVersionCodes.size) {
            if (libVersionCodes[index] and (1L shl (curIdVersion - 1)) == 0L) {
                return false
            }
        } else {
            return false
        }
        return true
    }
}
