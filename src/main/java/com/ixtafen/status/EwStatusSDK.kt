/*
 * Acts as one status store over three pools: SESSION holds values rebuilt in each process, while
 * PERSIST and DAILY are persisted pools that initialize must set up with the Application before it
 * reads the install date and day number. Reads search SESSION, then DAILY, then PERSIST, but
 * writes and removals go only to PERSIST. As a registered status listener, it recomputes Days when
 * it is told that InstallDate changed.
 */
package com.ixtafen.status

import android.app.Application
import com.ixtafen.status.imp.LateInitPersistPool
import com.ixtafen.status.imp.SessionPool
import com.ixtafen.status.imp.StatusPool
import com.ixtafen.status.interf.OnStatusChangeListener
import com.ixtafen.status.util.DateUtil
import com.ixtafen.event.util.EventVersionInfo
import java.util.Date
import java.util.Locale

object EwStatusSDK : StatusPool(), OnStatusChangeListener {
  val SESSION: SessionPool = SessionPool()
  val PERSIST: LateInitPersistPool = LateInitPersistPool("ew_status_pool")
  val DAILY: LateInitPersistPool = LateInitPersistPool("ew_daily_status_pool")

  /**
   * Runs on first access to the object, so language, country and date come from the locale and
   * clock at that moment rather than at initialize.
   */
  init {
    SESSION[Params.Language] = Locale.getDefault().language
    SESSION[Params.Country] = Locale.getDefault().country
    SESSION[Params.Platform] = "android"

    SESSION[Params.Date] = DateUtil.getDateString(Date())
    EwTriggerSDK.statusListeners.addListener(this)
  }

  fun initialize(application: Application) {
    EventVersionInfo.initializeLib(application)
    PERSIST.initialize(application)
    DAILY.initialize(application)

    // The version code is stored in SESSION as a string.
    application.packageManager.getPackageInfo(application.packageName, 0).also {
      SESSION[Params.VersionName] = it.versionName
      SESSION[Params.VersionCode] = it.versionCode.toString()
    }
    // 首次启动时记录安装日期
    val installDate = PERSIST.getString(Params.InstallDate).let { date ->
      if (date == null) {
        Date().also { PERSIST[Params.InstallDate] = DateUtil.getDateString(it) }
      } else {
        DateUtil.parseDate(date) ?: Date()
      }
    }
    SESSION[Params.Days] = DateUtil.days(installDate, Date())

    // 记录日活状态
    DateUtil.getToday(application, PERSIST).also { todayNumber ->
      val haveNumber = PERSIST.getInt("open_day_number")
      if (haveNumber == null || todayNumber != haveNumber) {
        PERSIST["open_day_number"] = todayNumber
        // 清除每日状态池中的状态
        DAILY.clear()
      }
    }
  }

  override fun getValue(key: String): Any? {
    // The first non-null value wins, so a SESSION key hides a DAILY or PERSIST value with the same
    // name.
    return SESSION.getValue(key) ?: DAILY.getValue(key) ?: PERSIST.getValue(key)
  }
  /**
   * A write to a key that SESSION also holds lands in PERSIST but is not returned by getValue.
   */
  override fun <T : Any> setValue(key: String, value: T) {
    PERSIST.setValue(key, value)
  }

  override fun remove(key: String) {
    PERSIST.remove(key)
  }

  /**
   * Key names for status values: each annotation records the expected value type, and StringValue
   * may list the allowed strings.
   */
  object Params {
    // region app 必须通用的
    @BooleanValue
    const val Feedback = "feedback"
    @BooleanValue
    const val Subscribing = "subscribing" //是否订阅
    @BooleanValue
    const val Rated = "rated" //是否给予评价
    @StringValue
    const val AbTest = "abtest"

    /** 平台 app/android */
    const val Platform = "platform"
    /** 国家 US、JP、KR、CN */
    @StringValue
    const val Country = "region"
    @StringValue
    const val Date = "date"

    @StringValue
    const val Location = "location"

    /**
     * App渠道  googleplay、xiaomiplay、...
     *      oppoplay、compilationA、compilationB、my5-957_sh
     * */
    @StringValue
    const val Flavor = "channel"
    /** 区域 */
    @StringValue
    const val Area = "area_id"
    /** 场景 */
    @StringValue
    const val Scene = "scene_id"

    @StringValue
    const val Language = "language"

    @IntValue
    const val Days = "days"
    @StringValue
    const val InstallDate = "InstallDate"
    @StringValue
    const val VersionName = "version"
    @IntValue
    const val VersionCode = "versionCode"
    @StringValue
    const val FirstVersionName = "first_version"
    @IntValue
    const val FirstVersionCode = "firstVersionCode"

    // endregion

    // region app 可选的

    /** 年龄段 */
    @StringValue(ParamStringValue.majority, ParamStringValue.underage, ParamStringValue.skip)
    const val AgeStage = "age"
    /** 具体年龄值 */
    @IntValue
    const val AgeValue = "ageValue"
    /** 性别 */
    @StringValue(ParamStringValue.Boy, ParamStringValue.Girl)
    const val Gender = "gender"
    @StringValue
    const val Position = "pos"
    /** 等级数字 */
    @IntValue
    const val Level = "level"
    /** 等级名称 */
    @StringValue
    const val LevelName = "levelName"
    /** 应用积分 */
    @IntValue
    const val TotalScore = "totalScore"

    // lpfc 必须存在的参数

    /** 是否购买 */
    @BooleanValue
    const val Purchased = "purchased"
    @BooleanValue
    const val NoAd = "noAd"
    @BooleanValue
    const val RewardVideo = "videoCount"
    @BooleanValue
    const val Interstitial = "interstitialCount"


    // endregion

  }

  object ParamStringValue {
    /** 性别 */
    const val Boy = "boy"
    const val Girl = "girl"

    /** 早教 */
    const val skip = "skip"
    // 早教年龄分段
    const val majority = "majority"
    const val underage = "underage"
  }

  /**
   * Clearing the combined store does nothing; DAILY is emptied by the day check in initialize.
   */
  override fun clear() = Unit

  @Retention
  annotation class BooleanValue
  @Retention
  annotation class IntValue
  @Retention
  annotation class LongValue
  @Retention
  annotation class FloatValue
  @Retention
  annotation class DoubleValue

  @Retention
  annotation class StringValue(vararg val values: String)

  /**
   * Only InstallDate is handled, and a new value that can't be parsed leaves Days unchanged.
   */
  override fun onStatusChange(key: String, newValue: Any, oldValue: Any?, statusPool: StatusPool?) {
    when(key) {
      Params.InstallDate -> {
        DateUtil.parseDate(newValue.toString())?.also {
          SESSION[Params.Days] = DateUtil.days(it, Date())
        }
      }
    }
  }


}
