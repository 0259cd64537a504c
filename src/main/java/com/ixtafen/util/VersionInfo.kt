/*
 * Reads the installed package's version at startup, compares it with the version saved in shared
 * preferences, and sorts the launch into a fresh install, an upgrade or a repeat launch, calling
 * the matching callback. It also keeps a bitset of version codes that have been opened, stored as
 * Long entries named "version_codes0", "version_codes1" and so on, 64 codes per entry. initialize
 * must run first, since it fills the lateinit fields and loads the bitset that isUsedVersion
 * reads. applyVersionInfo then saves currentVersion and firstVersion, either inside initialize or
 * later when autoApply is false.
 */
package com.ixtafen.util

import android.content.Context
import android.content.SharedPreferences

import com.ixtafen.shared_preferences.SafeSharedPreferences
import com.ixtafen.shared_preferences.SharedPreferencesUtil

object VersionInfo {
  @JvmStatic lateinit var APPLICATION_ID: String
  @JvmStatic var VERSION_CODE = 0
  @JvmStatic lateinit var VERSION_NAME: String
  @JvmStatic lateinit var FLAVOR: String
  @JvmStatic var DEBUG = true
  /**
   * 当前版本号是否是新安装
   */
  @JvmStatic var firstOpen = false

  /**
   * 首次安装版本号
   */
  @JvmStatic var firstVersion = 0

  /**
   * 升级前版本号
   */
  @JvmStatic var upgradeFromVersion = 0

  /**
   * One Long per 64 version codes; getRecordVersions replaces it with VERSION_CODE / 64 + 1 words,
   * and before initialize it holds a single zero word.
   */
  var versionCodes = longArrayOf(0)

  /**
   * 判断该版本号是否进入过应用
   */
  @JvmStatic
  fun isUsedVersion(versionCode: Int): Boolean {
    val word = versionCode / 64
    val bit = versionCode % 64

    // Codes beyond the stored words report false. "1L shl bit - 1" parses as 1L shl (bit - 1).
    // Code 130 gives word 2, bit 2 and a shift of 1. Code 128 gives bit 0 and a shift of -1, which
    // the JVM takes as 63.
    return word < versionCodes.size && (versionCodes[word] and (1L shl bit - 1)) != 0L
  }

  /**
   * @param debug 是否启用Log
   * @param firstOpenCall 第一次安装后执行
   * @param upgradeCall 升级后执行
   */
  @JvmStatic
  fun initialize(
      context: Context,
      debug: Boolean,
      flavor: String,
      autoApply: Boolean = true,
      firstOpenCall: (kotlin.Int.(kotlin.String) -> Unit)? = null,
      upgradeCall: (kotlin.Int.(kotlin.Int) -> Unit)? = null) {
    DEBUG = debug
    FLAVOR = flavor
    val packageName = context.packageName
    val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
    val versionName = packageInfo.versionName
    val versionCode = packageInfo.versionCode
    APPLICATION_ID = packageName
    VERSION_CODE = versionCode
    VERSION_NAME = versionName
    LogUtil.logEnable = DEBUG

    val sharePrefer = SharedPreferencesUtil.getSharePrefer(context)
    // -1 means no version was ever saved, which is taken as a fresh install.
    val versionCurrent = sharePrefer.getInt("currentVersion", -1)
    val editor = sharePrefer.edit()
    // Loads the bitset before either branch calls addRecordCurVersion, which sets a bit in it.
    getRecordVersions(sharePrefer, editor)
    if (versionCurrent == -1) {
      firstOpen = true
      firstVersion = versionCode
      upgradeFromVersion = versionCode
      addRecordCurVersion(editor)
      firstOpenCall?.invoke(versionCode, versionName)
    } else if (versionCurrent != versionCode) {
      firstOpen = false
      // Falls back to the previous version when firstVersion was never written.
      firstVersion = sharePrefer.getInt("firstVersion", versionCurrent)
      upgradeFromVersion = versionCurrent
      addRecordCurVersion(editor)
      // The receiver is the new code and the argument the old one: upgrading from 7 to 9 calls
      // upgradeCall with receiver 9 and argument 7.
      upgradeCall?.invoke(versionCode, versionCurrent)
    } else {
      firstOpen = false
      firstVersion = sharePrefer.getInt("firstVersion", versionCurrent)
      upgradeFromVersion = versionCode
    }
    // With autoApply false, currentVersion keeps its old value until applyVersionInfo runs, so a
    // later launch is classified the same way again.
    if (autoApply) {
      applyVersionInfo(context)
    }
  }

  private fun getRecordVersions(spf: SafeSharedPreferences, editor: SharedPreferences.Editor) {
    // 需要包含下标为 VERSION_CODE / 64 的记录
    val size = VERSION_CODE / 64 + 1
    versionCodes = LongArray(size)
    for (i in 0 until size) {
      if (spf.contains("version_codes$i")) {
        versionCodes[i] = spf.getLong("version_codes$i", 0)
      } else {
        editor.putLong("version_codes$i", 0)
      }
    }
  }

  private fun addRecordCurVersion(editor: SharedPreferences.Editor) {
    val word = VERSION_CODE / 64
    val bit = VERSION_CODE % 64
    // Holds after getRecordVersions, because the array was sized from the same VERSION_CODE.
    if (word < versionCodes.size) {
      versionCodes[word] = versionCodes[word] or (1L shl bit - 1)
      editor.putLong("version_codes$word", versionCodes[word])
    }
    // Also saves the zero words that getRecordVersions queued on this editor.
    editor.apply()
  }

  @JvmStatic
  fun applyVersionInfo(context: Context) {
    val editor = SharedPreferencesUtil.getSharePrefer(context).edit()
    // Only a first launch writes firstVersion, an upgrade writes only currentVersion, and a repeat
    // launch writes nothing.
    when {
      firstOpen -> {
        editor.putInt("firstVersion", firstVersion)
        editor.putInt("currentVersion", VERSION_CODE)
      }
      upgradeFromVersion != VERSION_CODE -> editor.putInt("currentVersion",VERSION_CODE)
      else -> return
    }
    editor.apply()
  }
}
