/*
 * Serves the game's ad requests by forwarding them to the current MixCore instance and logging
 * each availability check. Banner show and hide run on the main thread because they change view
 * visibility, and getBannerHeight can turn pixels into a screen fraction. Rewarded video takes the
 * longest path. It fires an Adjust event, then on the main thread checks for a ready ad, tags the
 * ad id and shows the ad. It then turns MixCore result codes into a UnityAgentAdsData reply, where
 * 0 means rewarded and 1 means no ad, closed or error.
 */
package com.zennerel.cat.game.proxy

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.ew.unity.android.UnityAgent
import com.ew.unity.android.UnityAgentCallback
import com.ew.unity.android.data.UnityAgentAdsData
import com.ew.unity.android.proxy.AdsProxy
import com.ixtafen.event.EwEventSDK
import com.ixtafen.quantum.mixcore.core.MixCore
import com.ixtafen.quantum.mixcore.core.MixCoreX
import com.ixtafen.util.LogUtil

class AdsProxyImp(private val bannerContainer: ViewGroup) : AdsProxy {

    /**
     * Looked up again on every access, so each call uses whatever instance MixCoreX.current()
     * returns at that moment.
     */
    private val mixCoreX: MixCore
        get() = MixCoreX.current()

    override fun getOnlineParam(activity: Activity, key: String): String {
        return super.getOnlineParam(activity, key)
    }

    override fun hasBanner(activity: Activity): Boolean {
        return mixCoreX.hasBanner(activity)
    }

    override fun showBanner(activity: Activity, message: String?) {
        UnityAgent.postMainThread {
            bannerContainer.visibility = View.VISIBLE
            mixCoreX.showBanner(activity, bannerContainer, false)
        }
    }

    override fun hideBanner(activity: Activity, message: String?) {
        UnityAgent.postMainThread {
            // Only the container is hidden: the ad core is not told, and INVISIBLE still keeps the
            // banner's layout space.
            bannerContainer.visibility = View.INVISIBLE
        }
    }

    override fun getBannerHeight(activity: Activity, ratio: Boolean): Float {
        // Height in pixels, or as a fraction of the screen height when ratio is set
        val height = mixCoreX.getBannerHeight(activity).toFloat() /
                (if (ratio) activity.resources.displayMetrics.heightPixels else 1)
        // With a 150 px banner on a 2400 px tall screen and ratio set, this logs and returns
        // 0.0625; without ratio it returns 150.0.
        LogUtil.info("AdsProxyImpTag", "getBannerHeight", height)
        return height
    }

    override fun hasInterstitial(activity: Activity): Boolean {
        return mixCoreX.hasInterstitial(activity).apply {
            LogUtil.info("AdsProxyImpTag", "hasInterstitial", this)
        }
    }

    override fun showInterstitial(activity: Activity, message: String?) {
        LogUtil.info("AdsProxyImpTag", "showInterstitial")
        mixCoreX.showInterstitial(activity)
    }

    override fun hasIncentiveVideo(activity: Activity): Boolean {
        // Passes false to hasRewardAd, while showIncentiveVideo passes true for its own check on
        // the main thread.
        return mixCoreX.hasRewardAd(activity, false).apply {
            LogUtil.info("AdsProxyImpTag", "hasIncentiveVideo", this)
        }
    }

    override fun showIncentiveVideo(
        activity: Activity,
        message: String?,
        callback: UnityAgentCallback<UnityAgentAdsData>
    ) {
        LogUtil.info("AdsProxyImpTag", "showIncentiveVideo")
        // Captured once, so the availability check and the show both run on the same instance even
        // if current() changes in between.
        val mixCore = mixCoreX
        // Shared with the result lambda and set once a reward or error has been reported, so a
        // CLOSE that follows does not send a second reply.
        var resultSent = false
        Adjust.trackEvent(AdjustEvent("fe3uvq"))
        UnityAgent.postMainThread {
            if (!mixCore.hasRewardAd(activity, true)) {
                callback.call(
                    UnityAgentAdsData(
                        1,
                        "No Ads."
                    )
                )
                return@postMainThread
            }

            message?.let {
                EwEventSDK.YIFAN.addDefaultEventParameters(activity, "ad_id", it)
            }

            mixCore.showRewardAd(activity, {}, { adsResult ->
                when (adsResult.code) {
                    MixCore.ResultCode.REWARDED -> {
                        resultSent = true
                        callback.call(
                            UnityAgentAdsData(
                                0,
                                "Ads Reward, Code: " + adsResult.code
                            )
                        )
                    }

                    MixCore.ResultCode.CLOSE ->
                        if (!resultSent) {
                            callback.call(
                                UnityAgentAdsData(
                                    1,
                                    "Ads Close, Code: " + adsResult.code
                                )
                            )
                        }

                    MixCore.ResultCode.ERROR -> {
                        resultSent = true
                        callback.call(
                            UnityAgentAdsData(
                                1,
                                "Ads Error, Code: " + adsResult.code
                            )
                        )
                    }
                }
            })
        }
    }
}
