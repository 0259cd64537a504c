/*
 * Resolves the requested remote source to one available platform and puts typed getters on top of
 * a string-based get. Each getter turns its default into a string, calls the subclass's get, then
 * converts the returned RemoteValue, falling back to the typed default. Subclasses supply get and
 * use the platform chosen here.
 */
package com.ixtafen.config.core

import androidx.annotation.IntDef
import com.ixtafen.config.platform.CustomPlatform
import com.ixtafen.config.platform.EmptyPlatform
import com.ixtafen.config.platform.IxtafenPlatform
import com.ixtafen.config.platform.FirebasePlatform
import com.ixtafen.config.platform.Platform
import com.ixtafen.config.platform.UmengPlatform
import com.ixtafen.config.platform.YifanPlatform
import com.ixtafen.config.util.ConfigLibCheck
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.value.RemoteValue

abstract class DataManager internal constructor(@RemoteSource source: Int) {

  companion object {
    /**
     * Integer codes for the remote sources; NOT_SUPPORT marks a source whose library is
     * unavailable.
     */
    const val FIREBASE = 1
    const val UMENG = 2
    const val YIFAN = 3
    const val CUSTOM = 4
    const val IXTAFEN = 5
    const val NOT_SUPPORT = 6
  }

  // Falls back to NOT_SUPPORT when the chosen platform library is missing
  @RemoteSource
  internal val source = when(source) {
    FIREBASE -> if (ConfigLibCheck.supportFirebase) FIREBASE else NOT_SUPPORT
    UMENG -> if (ConfigLibCheck.supportUmeng) UMENG else NOT_SUPPORT
    YIFAN -> if (ConfigLibCheck.supportYifan) YIFAN else NOT_SUPPORT
    else -> source
  }

  /**
   * Declared after source, so it reads the already resolved code; NOT_SUPPORT and any unknown code
   * get an EmptyPlatform.
   */
  internal val platform : Platform = when(this.source) {
    FIREBASE -> FirebasePlatform()
    UMENG -> UmengPlatform()
    YIFAN -> YifanPlatform()
    CUSTOM -> CustomPlatform()
    IXTAFEN -> IxtafenPlatform()
    else -> EmptyPlatform()
  }

  /**
   * Returns the value for key; defaultValue is the string form used when no value is found.
   */
  abstract fun get(key : String, defaultValue : String? = null) : RemoteValue

  /**
   * 获取Long类型数据
   *
   * @param key key
   * @param defaultValue 默认值，默认为０
   */
  fun getLongValue(key : String, defaultValue : Long = 0) : Long = get(key, defaultValue) { asLong() }

  /**
   * 获取Int类型数据
   *
   * @param key key
   * @param defaultValue 默认值，默认为０
   */
  fun getIntValue(key : String, defaultValue : Int = 0) : Int = get(key, defaultValue) { asInt() }

  /**
   * 获取Boolean类型数据
   *
   * @param key key
   * @param defaultValue 默认值，默认为false
   */
  fun getBooleanValue(key : String, defaultValue : Boolean = false) : Boolean = get(key, defaultValue) { asBoolean() }

  /**
   * 获取double类型数据
   *
   * @param key key
   * @param defaultValue 默认值，默认为０
   */
  fun getDoubleValue(key : String, defaultValue : Double = 0.0) : Double = get(key, defaultValue) { asDouble() }

  /**
   * 获取float类型数据
   *
   * @param key key
   * @param defaultValue 默认值，默认为０
   */
  fun getFloatValue(key : String, defaultValue : Float = 0.0f) : Float = get(key, defaultValue) { asFloat() }

  /**
   * 获取String类型数据
   *
   * @param key key
   * @param default 默认值　默认为空串
   */
  fun getStringValue(key: String, default: String = "") : String = get(key, default) { asString() }


  @Retention(AnnotationRetention.RUNTIME)
  @IntDef(FIREBASE, UMENG, YIFAN, CUSTOM, IXTAFEN)
  annotation class RemoteSource

  /**
   * Inside run, source is the value's own source, so a STATIC value returns the typed default
   * directly instead of parsing its string form. For example, getLongValue("k") on a missing key
   * passes "0" and returns 0L. If the conversion throws, the default is returned as well.
   */
  private fun <T> get(key : String, defaultValue : T, call : RemoteValue.() -> T) : T {
    get(key, defaultValue.toString()).run {
      return if (source != EwAnalyticsSDK.ValueSource.STATIC) {
        try {
          call()
        } catch (e : Exception) {
          defaultValue
        }
      } else defaultValue
    }

  }
}
