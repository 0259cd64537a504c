package com.ixtafen.config.core

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.log.ConfigLog
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.value.InnerRemoteValue
import com.ixtafen.remote_config.value.RemoteValue
import com.ixtafen.remote_config.value.RemoteValueImp

internal class DataManagerDefault(@DataManager.RemoteSource source: Int) : DataManager(source) {

  override fun get(key: String, defaultValue: String?): RemoteValue {
    // Nothing is cached here, so every call reads the platform again.
    var cv : InnerRemoteValue? = platform[key]

    if (cv == null) {
      cv = RemoteValueImp(EwAnalyticsSDK.ValueSource.STATIC, defaultValue)
    }

    if (ConfigLog.logEnable) {
      val from = when(cv.source) {
        EwAnalyticsSDK.ValueSource.STATIC -> "source:static"
        EwAnalyticsSDK.ValueSource.LOCAL -> "source:local"
        EwAnalyticsSDK.ValueSource.REMOTE -> "source:remote"
      }
      ConfigLog.info("getValue", "[$key:${cv.asString()}]", from)
    }

    // Reset is allowed only while the callbacks run. Its source is REMOTE for the AB controller
    // and LOCAL for the SDK listeners. It is switched off again before the platform hook and the
    // return.
    cv.setResetAble(true)
    cv.setResetValueSource(EwAnalyticsSDK.ValueSource.REMOTE)
    EwAnalyticsSDK.getOnlineParamABController()?.onParamsInit(key, cv)
    cv.setResetValueSource(EwAnalyticsSDK.ValueSource.LOCAL)
    EwConfigSDK.onParamChangeListener?.onParamInit(key, cv)
    EwConfigSDK.onParamsListener?.onParamsInit(key, cv)

    cv.setResetAble(false)
    platform.afterGetValue(key, cv)

    return cv
  }
}
