/*
 * Hosts the Unity player in a full-screen frame and bridges it to the ad, config and analytics
 * libraries. attachBaseContext installs the ad core before any create hook runs. createAfter then
 * builds the stored counters, registers this activity as the ads listener and connection proxy,
 * and places a bottom-aligned ad container in the root frame. Unity reaches native code through
 * unityCallReturn, which answers integer keys with config values or records a chosen skin. Ad
 * callbacks arrive in onAdsListener, which updates the counters, fires tracking events and passes
 * a mapped event to EventHelper.
 */
package com.zennerel.cat.game

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.ew.unity.android.NativeData
import com.ew.unity.android.NativeDataCreator
import com.ew.unity.android.UnityAgent
import com.ew.unity.android.data.IntNativeData
import com.ew.unity.android.proxy.ConnectionProxy
import com.ewmobile.unity.UnityActivity
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.event.EwEventSDK
import com.ixtafen.notifier.OnValueChangeListener
import com.ixtafen.quantum.mixcore.core.MixCore
import com.ixtafen.quantum.mixcore.core.MixCoreInstallSettings
import com.ixtafen.quantum.mixcore.core.MixCoreX
import com.ixtafen.quantum.mixcore.core.listener.AdsListener
import com.ixtafen.shared_preferences.SharedPreferencesUtil
import com.ixtafen.shared_preferences.SpValue
import com.ixtafen.sp_state_notifier.SpState
import com.ixtafen.sp_state_notifier.SpValueNotifier
import com.zennerel.cat.game.data.RemoteConfigData
import com.zennerel.cat.game.data.SimpleNativeData
import com.zennerel.cat.game.event.EventHelper
import com.zennerel.cat.game.proxy.AdsProxyImp
import com.zennerel.cat.game.proxy.CoreProxyImp
import com.zennerel.cat.game.proxy.OperateProxyImp
import com.unity3d.player.UnityPlayer

class MainActivity : UnityActivity(),ConnectionProxy,AdsListener {

    companion object{
        const val FLAG_POLICY_SHOWED = 0x1L
    }

    private lateinit var rootView: FrameLayout
    lateinit var recodeState: SpState
    /**
     * Counts interstitial shows; it is incremented in onAdsListener and is never read in this
     * class.
     */
    private lateinit var interstitialCount: SpValue<Int>
    /**
     * Counts granted rewards; every change runs the listener set up in initAd.
     */
    private lateinit var rewardVideoCount: SpValueNotifier<Int>
    /**
     * Set by a REWARDED callback and consumed by the next rewarded-ad CLOSE, so it carries the
     * reward outcome across those two separate callbacks.
     */
    private var reward: Boolean = false

    override fun createBefore(savedInstanceState: Bundle?) {
        mUnityLife = null
        isGaming = true
    }

    override fun createAfter(savedInstanceState: Bundle?) {
        // rootView must be assigned before addToParent runs, because that method adds the player
        // to it.
        rootView = FrameLayout(this)
        setContentView(rootView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // initState and initAd must run first: recodeState is passed to CoreProxyImp below, and
        // the counters are used in onAdsListener once this activity is registered. Touching either
        // lateinit field earlier throws UninitializedPropertyAccessException.
        initState()
        initAd()

        initPlayer()

        MixCoreX.current()
            .settings
            .setAdsListener(this)
        MixCoreX.current().onCreate(this)

        val instance = UnityAgent.getInstance()
        //广告容器
        val adsRoot = FrameLayout(this)
        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        lp.gravity = Gravity.BOTTOM
        adsRoot.layoutParams = lp
        // Children added later draw above earlier ones, so this wrap-content, bottom-gravity
        // container overlays the bottom edge of any view already in rootView.
        rootView.addView(adsRoot)

        instance.setAdsProxy(AdsProxyImp(adsRoot))
        instance.setCoreProxy(CoreProxyImp(recodeState))
        instance.setOperateProxy(OperateProxyImp())
        instance.setConnectionProxy(this)

        EwEventSDK.addDefaultEventParameters(this, "area_id", "play")

        //皮肤事件跟踪，并设置默认皮肤
        val sp = SharedPreferencesUtil.getSharePrefer(this)
        // Restores the skin saved by onSelectedSkin, so events in a new session carry it. If none
        // was saved, no skin parameter is added until Unity reports one through key 1004.
        if (sp.contains("skin")) {
            sp.optString("skin")?.also {
                EwEventSDK.addDefaultEventParameters(this, "skin", it)
            }
        }
    }

    /**
     * pause, destroy and resume only forward the lifecycle to the current MixCoreX instance.
     */
    override fun pause() {
        MixCoreX.current().onPause(this)
    }

    override fun destroy() {
        MixCoreX.current().onDestroy(this)
    }

    override fun resume() {
        MixCoreX.current().onResume(this)
    }

    override fun attachBaseContext(newBase: Context) {
        // This runs before onCreate, so the ad core is installed and its returned context becomes
        // the base context first. Reward and interstitial loading are on and automatic management
        // is off.
        val settings = MixCoreInstallSettings.Builder()
            .setLoadRewardAd(true)
            .setLoadInterstitial(true)
            .setAutoManager(false)
            .setBannerStrongReference(true)
            .create()
        super.attachBaseContext(MixCoreX.current().install(newBase, this, settings))
    }

    override fun start() {
    }

    override fun stop() {
    }

    override fun addToParent(player: UnityPlayer) {
        rootView.addView(player, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun unityCall(activity: Activity, key: Int, creator: NativeDataCreator) {
        // Delegates to unityCallReturn and discards the returned data, so only side effects such
        // as the skin handling of key 1004 matter here.
        unityCallReturn(activity, key, creator)
    }

    override fun unityCallReturn(
        activity: Activity,
        key: Int,
        creator: NativeDataCreator
    ): NativeData? {
        // Keys that match no branch, and matched branches that return nothing, fall through to the
        // final null.
        when(key) {
            1000 -> return creator.create(RemoteConfigData::class.java)

            1001 -> return SimpleNativeData(EwConfigSDK.getIntValue("skin_type", 1))

            1003 -> {

            }

            1004 -> {
                // Null data, or a value outside 1 to 3, matches no branch, so nothing is logged or
                // saved.
                val skin = creator.create(IntNativeData::class.java)?.data
                when (skin) {
                    1 -> onSelectedSkin("gaoguai")
                    2 -> onSelectedSkin("3d")
                    3 -> onSelectedSkin("wenxin")
                }
            }
            1005 -> {
                return IntNativeData(EwConfigSDK.FIREBASE.getIntValue("bg_style", 1))
            }
        }
        return null
    }

    override fun unityCallCallback(
        activity: Activity,
        key: Int,
        creator: NativeDataCreator,
        call: UnityAgent.Callback
    ) {
    }

    private fun onSelectedSkin(skin:String) {
        EwEventSDK.addDefaultEventParameters(this, "skin", skin)
        EwEventSDK.YIFAN.setUserProperty(this, "skin", skin)
        EwEventSDK.YIFAN.logEvent(
            this, "set_user_property", mapOf(
                "property_name" to "skin",
                "property_value" to skin
            )
        )
        // Saving under "skin" is what createAfter reads back on the next launch.
        SharedPreferencesUtil.setSharePreferValue(this, "skin", skin)
    }

    override fun onAdsListener(info: AdsListener.AdsInfo) {
        // Ad types other than these three return before any counter changes or any event is sent.
        val adType: EventHelper.AdType = when(info.type) {
            MixCore.ADsType.BANNER -> EventHelper.AdType.AD_BANNER
            MixCore.ADsType.INTERSTITIAL -> EventHelper.AdType.AD_INTERSTITIAL
            MixCore.ADsType.REWARD_AD -> EventHelper.AdType.AD_VIDEO
            else -> return
        }
        // Stays null except on a rewarded-ad CLOSE. For example, REWARDED followed by CLOSE passes
        // true, CLOSE without REWARDED passes false, and an interstitial CLOSE passes null.
        var isRewarded: Boolean? = null
        val state: EventHelper.AdState = when(info.state) {
            AdsListener.State.LOADED -> EventHelper.AdState.AD_LOADED
            AdsListener.State.SHOW -> {
                when(info.type) {
                    MixCore.ADsType.BANNER -> {
                        EwEventSDK.UMENG.logEvent(this, "ad_banner")
                    }
                    MixCore.ADsType.INTERSTITIAL -> {
                        interstitialCount.value += 1
                    }
                    MixCore.ADsType.REWARD_AD -> {
                        Adjust.trackEvent(AdjustEvent("gwavkz"))
                    }
                }
                EventHelper.AdState.AD_SHOWED
            }
            AdsListener.State.REWARDED -> {
                EwEventSDK.UMENG.logEvent(this, "ad_coin")
                reward = true
                // This increment triggers the listener registered in initAd.
                rewardVideoCount.value += 1
                EventHelper.AdState.AD_REWARDED
            }
            AdsListener.State.CLOSE -> {
                if (info.type == MixCore.ADsType.REWARD_AD) {
                    isRewarded = reward
                    // Cleared so the next rewarded ad starts as not rewarded.
                    reward = false
                }
                EventHelper.AdState.AD_CLOSED
            }
            AdsListener.State.CLICKED -> EventHelper.AdState.AD_CLICKED
            else -> return
        }
        // The placement is always passed as "unknown".
        EventHelper.onAdEvent(this, state, adType, "unknown", isRewarded)
    }

    private fun initAd() {
        interstitialCount = SpValue(this, "interstitial_count", 0)
        rewardVideoCount = SpValueNotifier(this, "video_count", 0)
        rewardVideoCount.addListener(object : OnValueChangeListener<Int> {
            override fun onValueChange(value: Int, tag: Any, vararg extras: Any?) {
                // Every reported change sends this event, and the when below adds a second event
                // only at the listed counts. For example, going from 5 to 6 sends both events,
                // while going from 6 to 7 sends only this one.
                Adjust.trackEvent(AdjustEvent("yjjg5q"))

                when (value) {
                    1 -> Adjust.trackEvent(AdjustEvent("k23cju"))
                    2 -> Adjust.trackEvent(AdjustEvent("xyo8si"))
                    3 -> Adjust.trackEvent(AdjustEvent("ard74q"))
                    4 -> Adjust.trackEvent(AdjustEvent("q6qbeq"))
                    5 -> Adjust.trackEvent(AdjustEvent("sbd9vw"))
                    6 -> Adjust.trackEvent(AdjustEvent("carryj"))
                    8 -> Adjust.trackEvent(AdjustEvent("4mj6yx"))
                    10 -> Adjust.trackEvent(AdjustEvent("bsi5il"))
                    12 -> Adjust.trackEvent(AdjustEvent("okruxx"))
                    14 -> Adjust.trackEvent(AdjustEvent("v7rc06"))
                    17 -> Adjust.trackEvent(AdjustEvent("bhogm9"))
                    20 -> Adjust.trackEvent(AdjustEvent("gvaqix"))
                    25 -> Adjust.trackEvent(AdjustEvent("8b0adr"))
                    30 -> Adjust.trackEvent(AdjustEvent("6w63w1"))
                    35 -> Adjust.trackEvent(AdjustEvent("yb899i"))
                    40 -> Adjust.trackEvent(AdjustEvent("zbu3w6"))
                }
            }
        })
    }

    private fun initState() {
        // Created here because createAfter hands it to CoreProxyImp right after initialization.
        recodeState = SpState(this, "recode_state")
    }
}
