/*
 * Starts the app process: attachBaseContext installs multidex, and onCreate starts Unity, version
 * tracking, Firebase, Umeng, the Ew status, config and event SDKs, MixCore and Adjust.
 * VersionInfo.initialize runs before the calls that read VersionInfo.DEBUG and
 * VersionInfo.firstVersion. The config listener set at the end changes remote values as they
 * arrive.
 */
package com.zennerel.cat.game

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.ewmobile.unity.UnityLoader
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.interf.OnParamChangeListener
import com.ixtafen.event.EwEventSDK
import com.ixtafen.quantum.mixcore.core.MixCoreHelper
import com.ixtafen.quantum.mixcore.core.MixCoreX
import com.ixtafen.remote_config.value.RemoteValue
import com.ixtafen.status.EwStatusSDK
import com.ixtafen.util.VersionInfo
import com.google.firebase.FirebaseApp
import com.safedk.android.internal.DexBridge
import com.safedk.android.utils.Logger
import com.umeng.commonsdk.UMConfigure

class App : Application() {

  override fun attachBaseContext(base: Context) {
    super.attachBaseContext(base)
    // Runs before onCreate so classes in secondary dex files can be loaded.
    MultiDex.install(this)
  }

  override fun onCreate() {
    Logger.d("SafeDK|SafeDK: App> Lcom/zennerel/cat/game/App;->onCreate()V")
    DexBridge.appClassOnCreateBefore(this)
    super.onCreate()

    UnityLoader.onCreate(this)
    // Logging off, empty flavor and autoApply on, so the version is saved at once and no callbacks
    // run.
    VersionInfo.initialize(this, false, "", true)
    FirebaseApp.initializeApp(this)

    // 友盟初始化
    UMConfigure.init(this,UMConfigure.DEVICE_TYPE_PHONE,null)

    // 统一状态管理
    EwStatusSDK.initialize(this)
    // False here, because initialize was given false for debug.
    EwEventSDK.setLogEnabled(VersionInfo.DEBUG)
    EwConfigSDK.initialize(this, EwConfigSDK.FIREBASE)
    EwEventSDK.initialize(this, arrayOf(EwEventSDK.YIFAN, EwEventSDK.UMENG))

    MixCoreX.initializeFromAssets(this)
    // MixCore SDK 初始化
    MixCoreHelper.enableEwAnalyticsSDKLifeCycle()
    MixCoreHelper.enableAdjustTrackAdRevenue("YOUR_ADJUST_EVENT_TOKEN")
    MixCoreHelper.enableAdjustLifeCycle()

    Adjust.onCreate(AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION))
    EwConfigSDK.onParamChangeListener = (object : OnParamChangeListener {
      override fun onParamInit(key: String, value: RemoteValue) {
        // Users whose first install was version 5 get bg_style reset to 1, while those first
        // installed at 8 or later keep the remote value.
        if (key == "bg_style" && VersionInfo.firstVersion < 8) {
          value.resetValue(1)
        }
      }

      override fun onParamValueChange(key: String, value: RemoteValue, oldValue: RemoteValue) {
        if (key == "skin_type") {
          // Puts back the old value as a string, so a changed skin_type does not take the new
          // remote value.
          value.resetValue(oldValue.asString())
        }
      }
    })
  }

}
