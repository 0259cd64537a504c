/*
 * Sends analytics events for screens, ads, app opens and purchases through two event SDK channels,
 * FIREBASE and YIFAN. State is shared only in the ad calls. A BTN_CLICK in onAdDisplayEvent
 * registers the location as a default "ad_id" parameter on YIFAN, and an AD_CLOSED in onAdEvent
 * removes it. YIFAN events logged in between therefore carry that ad_id. The nested enums supply
 * the strings placed in event parameters.
 */
package com.zennerel.cat.game.event

import android.content.Context
import com.ixtafen.event.EwEventSDK

/**
 * @Description 事件上报帮助类
 */
object EventHelper {

    fun onScreenEvent(context: Context, useTime: Int, view: String) {
        EwEventSDK.FIREBASE.logEvent(
            context, "screen", mapOf(
                "use_time" to useTime,
                "view" to view
            )
        )
    }


    /**
     * Always logs a FIREBASE "ad" event first, then maps show, click and close states to YIFAN
     * events. AD_LOADED and AD_REWARDED produce only the FIREBASE event. videoState is read only
     * when a video ad closes.
     */
    fun onAdEvent(
        context: Context,
        result: AdState,
        adType: AdType,
        adPlatform: String,
        videoState: Boolean? = null,
    ) {
        EwEventSDK.FIREBASE.logEvent(
            context, "ad", mapOf(
                "result" to result.value,
                "ad_type" to adType.value,
                "ad_platform" to adPlatform
            )
        )
        when (result) {
            AdState.AD_SHOWED -> {
                EwEventSDK.YIFAN.logEvent(
                    context, "ad_show", mapOf(
                        "ad_type" to adType.value,
                        "ad_provider" to adPlatform
                    )
                )
            }

            AdState.AD_CLICKED -> {
                EwEventSDK.YIFAN.logEvent(
                    context, "ad_click", mapOf(
                        "ad_type" to adType.value,
                        "ad_provider" to adPlatform
                    )
                )
            }

            AdState.AD_CLOSED -> {
                // For video ads, true logs "ad_ok", false logs "ad_cancel", and null logs no YIFAN
                // close event. Every other ad type logs "ad_ok" whatever videoState is.
                if (adType == AdType.AD_VIDEO) {
                    if (videoState == true) {
                        // 播放好
                        EwEventSDK.YIFAN.logEvent(
                            context, "ad_ok", mapOf(
                                "ad_type" to adType.value,
                                "ad_provider" to adPlatform
                            )
                        )
                    } else if (videoState == false) {
                        // 播放不好，跳过的
                        EwEventSDK.YIFAN.logEvent(
                            context, "ad_cancel", mapOf(
                                "ad_type" to adType.value,
                                "ad_provider" to adPlatform
                            )
                        )
                    }
                } else {
                    EwEventSDK.YIFAN.logEvent(
                        context, "ad_ok", mapOf(
                            "ad_type" to adType.value,
                            "ad_provider" to adPlatform
                        )
                    )
                }
                // Runs on every close, even when a null videoState logged nothing, so a click's
                // ad_id does not leak into later ads.
                EwEventSDK.YIFAN.removeDefaultEventParameters(context, "ad_id")
            }

            else -> {

            }
        }
    }

    @JvmStatic
    fun onAdDisplayEvent(context: Context, location: String, result: AdDisplay) {
        when (result) {
            AdDisplay.BTN_CLICK -> {
                // Set before logging, so later YIFAN events share this location as ad_id until
                // onAdEvent handles AD_CLOSED.
                EwEventSDK.YIFAN.addDefaultEventParameters(context, "ad_id", location)
                EwEventSDK.YIFAN.logEvent(
                    context, "ad_call", mapOf(
                        "flags" to "has_ad",
                        "ad_id" to location,
                        "ad_type" to "video"
                    )
                )
            }

            AdDisplay.BTN_ENABLE -> {
                EwEventSDK.YIFAN.logEvent(
                    context, "ad_btnshow", mapOf(
                        "flags" to "has_ad",
                        "ad_id" to location,
                        "ad_type" to "video"
                    )
                )
            }

            // BTN_ENABLE and BTN_DISABLE log the same event name and differ only in the "flags"
            // value.
            AdDisplay.BTN_DISABLE -> {
                EwEventSDK.YIFAN.logEvent(
                    context, "ad_btnshow", mapOf(
                        "flags" to "no_ad",
                        "ad_id" to location,
                        "ad_type" to "video"
                    )
                )
            }

            else -> {

            }
        }
        EwEventSDK.FIREBASE.logEvent(
            context, "ad_display", mapOf(
                "location" to location,
                "result" to result.value
            )
        )
    }

    /**
     * Only non-null arguments become parameters. With both omitted, the event is logged with an
     * empty map; with useDays = 3 and firstToday omitted, it gets {use_days=3}.
     */
    fun onAppOpenEvent(context: Context, useDays: Int? = null, firstToday: Boolean? = null) {
        val params = HashMap<String, Any>()
        if (useDays != null) params["use_days"] = useDays
        if (firstToday != null) params["first_today"] = firstToday
        EwEventSDK.FIREBASE.logEvent(context, "app_open", params)
    }

    @JvmStatic
    fun onPurchaseDisplay(context: Context, location: String, result: PurchaseDisplay) {
        EwEventSDK.FIREBASE.logEvent(
            context, "purchase_display", mapOf(
                "location" to location,
                "result" to result.value
            )
        )
    }

    /**
     * Both LaunchPurchase values share the one "launch_purchase" event name, so the launch and the
     * success step are told apart only by "result".
     */
    @JvmStatic
    fun onLaunchPurchase(context: Context, sku: String, result: LaunchPurchase) {
        EwEventSDK.FIREBASE.logEvent(
            context, "launch_purchase", mapOf(
                "sku" to sku,
                "result" to result.value
            )
        )
    }

    /**
     * These values fill "ad_type" on both channels. Only AD_VIDEO gets the videoState check on
     * close.
     */
    enum class AdType(val value: String) {

        AD_VIDEO("video"),
        AD_INTERSTITIAL("interstitial"),
        AD_BANNER("banner"),
        AD_SPLASH("splash"),
        AD_NATIVE("native"),

    }

    /**
     * These values appear as "result" in the FIREBASE "ad" event. Only AD_SHOWED, AD_CLICKED and
     * AD_CLOSED also drive YIFAN events.
     */
    enum class AdState(val value: String) {

        AD_LOADED("onAdLoadSucceeded"),
        AD_SHOWED("onAdShow"),
        AD_CLOSED("onAdClosed"),
        AD_CLICKED("onAdClicked"),
        AD_REWARDED("onRewarded"),

    }

    /**
     * Only the three BTN_ values produce YIFAN events in onAdDisplayEvent. The rest appear only as
     * the FIREBASE "ad_display" result.
     */
    enum class AdDisplay(val value: String) {

        BTN_ENABLE("btn_enable"),
        BTN_DISABLE("btn_disable"),
        BTN_CLICK("btn_click"),
        INTERSTITIAL_ENABLE("interstitial_enable"),
        INTERSTITIAL_DISABLE("interstitial_disable"),
        VIDEO_DISPLAY("video_display"),
        INTERSTITIAL_DISPLAY("interstitial_display");

    }

    enum class PurchaseDisplay(val value: String) {

        PURCHASE_BTN("purchase_btn"),
        PURCHASE_BTN_CLICK("purchase_btn_click");

    }

    enum class LaunchPurchase(val value: String) {

        LAUNCH_PURCHASE("launch_purchase"),
        PURCHASE_SUCCESS("purchase_success");

    }

}
