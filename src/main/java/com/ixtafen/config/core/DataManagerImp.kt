/*
 * Keeps a stored copy of each value it has returned and checks it against the platform on every
 * get. Construction loads the stored JSON object into localMap and then initializes the platform.
 * get chooses between the local copy, the platform value and the default, and runs the A/B
 * controller and listeners when a value is new or changed. The result is written back through
 * updateConfig, which keeps json, localMap and the stored string in step.
 */
package com.ixtafen.config.core

import android.app.Application
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.interf.OnParamsLoadedListener
import com.ixtafen.config.log.ConfigLog
import com.ixtafen.config.util.LibVersionInfo
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.notifier.ChangeNotifier
import com.ixtafen.shared_preferences.SafeSharedPreferences
import com.ixtafen.shared_preferences.SharedPreferencesUtil
import com.ixtafen.remote_config.value.InnerRemoteValue
import com.ixtafen.remote_config.value.RemoteValue
import com.ixtafen.remote_config.value.RemoteValueImp
import org.json.JSONObject

/**
 * Maps the public enum to DataManager's integer codes before the base class resolves the platform.
 */
internal class DataManagerImp(
  application: Application,
  source: EwConfigSDK.RemoteSource,
  listener: ChangeNotifier<OnParamsLoadedListener>
) : DataManager(
  when(source) {
    EwConfigSDK.RemoteSource.FIREBASE -> FIREBASE
    EwConfigSDK.RemoteSource.UMENG -> UMENG
    EwConfigSDK.RemoteSource.YIFAN -> YIFAN
    EwConfigSDK.RemoteSource.CUSTOM -> CUSTOM
    EwConfigSDK.RemoteSource.IXTAFEN -> IXTAFEN
  }
) {

  private val sharedPreferences : SafeSharedPreferences
  // Mirror of the stored object; after init only updateConfig changes it, and each write saves all
  // of it.
  private val json : JSONObject
  private val localMap = HashMap<String, String>()
  // Keys updated while a write was in progress, waiting for the next write.
  private val blocked = HashSet<String>()
  private var locked = false

  init {
    sharedPreferences = SharedPreferencesUtil.getSharePrefer(application)
    // All stored values live in one JSON object under platform.getSpTag().
    var jsonStr = sharedPreferences.getString(platform.getSpTag(), "{}")
    // Migrate data stored under the old key by earlier library versions
    if (LibVersionInfo.libUpgradeFromVersion < 42 && jsonStr.length == 2) {
      jsonStr = sharedPreferences.getString("config_data", "{}")
      // Copied only when the old key has content; the old key itself is left as it is.
      if (jsonStr.length > 2) {
        val editor = sharedPreferences.edit()
        editor.putString(platform.getSpTag(), jsonStr)
        editor.apply()
      }
    }
    // Malformed stored text yields an empty object, so every key starts with no local value.
    json = try {
      JSONObject(jsonStr)
    } catch (e : Exception) {
      JSONObject()
    }
    val keys = json.keys()
    while (keys.hasNext()) {
      val key = keys.next()
      localMap[key] = json.optString(key)
    }

    platform.initialize(application, listener)
  }

  override fun get(key: String, defaultValue: String?): RemoteValue {
    val localValue = localMap[key]
    var local : RemoteValueImp? = null

    if (localValue != null) {
      local = RemoteValueImp(EwAnalyticsSDK.ValueSource.LOCAL, localValue)
    }

    var knownValue : InnerRemoteValue? = platform[key]
    // With no local copy, the platform value or the STATIC default goes through the listeners. A
    // proxy value they set replaces it, and the result is stored so that later calls take the
    // local branch.
    if (local == null) {
      if (knownValue == null) {
        knownValue = RemoteValueImp(EwAnalyticsSDK.ValueSource.STATIC, defaultValue)
      }

      knownValue.setResetAble(true)
      knownValue.setResetValueSource(EwAnalyticsSDK.ValueSource.REMOTE)
      EwAnalyticsSDK.getOnlineParamABController()?.onParamsInit(key, knownValue)
      knownValue.setResetValueSource(EwAnalyticsSDK.ValueSource.LOCAL)
      EwConfigSDK.onParamsListener?.onParamsInit(key, knownValue)
      EwConfigSDK.onParamChangeListener?.onParamInit(key, knownValue)

      knownValue.setResetAble(false)
      val proxy = knownValue.clearProxyValue()
      if (proxy != null) {
        knownValue = proxy
      }

      updateConfig(key, knownValue.asString())
    } else {
      // Only a local copy exists, so it is returned without a write.
      if (knownValue == null) {
        knownValue = local
      } else {
        if (knownValue.source == EwAnalyticsSDK.ValueSource.REMOTE && knownValue.asString() != local.asString()) {
          // false, true and null choose three paths. For example, with local "1" and remote "2",
          // false returns the LOCAL "1" and writes nothing. true accepts "2", notifies the
          // listeners and stores it. null lets the controller and listeners decide through a
          // proxy.
          val change = platform.canChangeValue(key)
          if (change == false) {
            knownValue = local
          } else if (change == true) {
            EwConfigSDK.onParamsListener?.onParamsChange(key, knownValue, local)
            EwConfigSDK.onParamChangeListener?.onParamValueChange(key, knownValue, local)
            updateConfig(key, knownValue.asString())
          } else {
            knownValue.setResetAble(true)
            knownValue.setResetValueSource(EwAnalyticsSDK.ValueSource.REMOTE)
            EwAnalyticsSDK.getOnlineParamABController()?.onParamsChange(key, knownValue, local)
            knownValue.setResetValueSource(EwAnalyticsSDK.ValueSource.LOCAL)
            EwConfigSDK.onParamsListener?.onParamsChange(key, knownValue, local)
            EwConfigSDK.onParamChangeListener?.onParamValueChange(key, knownValue, local)
            knownValue.setResetAble(false)
            val proxy = knownValue.clearProxyValue()
            if (proxy != null) {
              knownValue = proxy
            }

            // The write is skipped when the listeners' outcome equals the stored value.
            if (knownValue.asString() != local.asString()) {
              updateConfig(key, knownValue.asString())
            }
          }
        } else {
          // When the value is the same or its source is not REMOTE, the platform value is returned
          // and stored again.
          updateConfig(key, knownValue.asString())
        }
      }
    }

    if (ConfigLog.logEnable) {
      val from = when(knownValue.source) {
        EwAnalyticsSDK.ValueSource.STATIC -> "source:static"
        EwAnalyticsSDK.ValueSource.LOCAL -> "source:local"
        EwAnalyticsSDK.ValueSource.REMOTE -> "source:remote"
      }
      ConfigLog.info("getValue", "[$key:${knownValue.asString()}]", from)
    }

    platform.afterGetValue(key, knownValue)

    return knownValue
  }

  // Writes are not re-entrant; keys updated during a write are flushed on the next one
  private fun updateConfig(key : String, value : String) {
    // localMap is updated even while locked, so a blocked key is flushed with its latest value.
    localMap[key] = value
    if (locked) {
      blocked.add(key)
      return
    }
    locked = true
    try {
      if (blocked.isNotEmpty()) {
        val set = HashSet(blocked)
        blocked.clear()
        for (k in set) {
          val v = localMap[k] ?: continue
          json.put(k, v)
        }
      }
      // The whole object is saved under the platform's tag, not just the changed key.
      json.put(key, value)
      val editor = sharedPreferences.edit()
      editor.putString(platform.getSpTag(), json.toString())
      editor.apply()
    } catch (e : Exception) {

    }
    // Exceptions from the write are swallowed above, so the lock is released afterwards.
    locked = false
  }
}
