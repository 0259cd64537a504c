/*
 * Looks values up only on the platform, with no local store, and a missing key becomes a STATIC
 * value holding the default. Each value goes to the A/B controller and the SDK listeners while
 * resetting is enabled. Resetting is then disabled, and the platform's afterGetValue sees the
 * value before it is returned.
 */
package com.ixtafen.config.core

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.log.ConfigLog
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.value.InnerRemoteValue
import com.ixtafen.remote_config.value.RemoteValue
import com.ixtafen.remote_config.value.RemoteValueImp

internal class DataManagerDefault(@DataManager.RemoteSource source: Int) : DataManager(source) {

  override fun get(key: String, defaultValue: String?): RemoteValue {
    var value : InnerRemoteValue? = platform[key]

    if (value == null) {
      value = RemoteValueImp(EwAnalyticsSDK.ValueSource.STATIC, defaultValue)
    }

    if (ConfigLog.logEnable) {
      val from = when(value.source) {
        EwAnalyticsSDK.ValueSource.STATIC -> "source:static"
        EwAnalyticsSDK.ValueSource.LOCAL -> "source:local"
        EwAnalyticsSDK.ValueSource.REMOTE -> "source:remote"
      }
      ConfigLog.info("getValue", "[$key:${value.asString()}]", from)
    }

    // The reset source is REMOTE while the A/B controller sees the value and LOCAL while the SDK
    // listeners see it.
    value.setResetAble(true)
    value.setResetValueSource(EwAnalyticsSDK.ValueSource.REMOTE)
    EwAnalyticsSDK.getOnlineParamABController()?.onParamsInit(key, value)
    value.setResetValueSource(EwAnalyticsSDK.ValueSource.LOCAL)
    EwConfigSDK.onParamChangeListener?.onParamInit(key, value)
    EwConfigSDK.onParamsListener?.onParamsInit(key, value)

    value.setResetAble(false)
    platform.afterGetValue(key, value)

    return value
  }
}
