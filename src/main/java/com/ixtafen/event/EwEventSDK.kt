/*
 * Holds one shared instance for each analytics platform and passes each profile call and each
 * activity lifecycle step to the platforms chosen at initialize. Events are logged on a platform
 * instance directly. Until initialize runs the array is empty, so every one of these calls does
 * nothing.
 */
package com.ixtafen.event

import android.app.Activity
import android.app.Application
import android.content.Context
import com.ixtafen.event.platform.EventPlatform
import com.ixtafen.event.platform.FirebaseEventPlatform
import com.ixtafen.event.platform.UmengEventPlatform
import com.ixtafen.event.platform.YifanEventPlatform
import com.ixtafen.event.util.EventVersionInfo

/**
 * Events per platform through [FIREBASE], [UMENG] and [YIFAN]; the top-level calls and the activity
 * lifecycle go to the platforms given to [initialize].
 */
object EwEventSDK {
    val FIREBASE: EventPlatform = FirebaseEventPlatform()
    val UMENG: EventPlatform = UmengEventPlatform()
    val YIFAN: EventPlatform = YifanEventPlatform()

    /**
     * Each initialize replaces the array rather than adding to it, and its order is the order in
     * which platforms receive calls.
     */
    private var platforms: Array<EventPlatform> = emptyArray()

    fun initialize(application: Application, platforms: Array<EventPlatform>) {
        EventVersionInfo.initializeLib(application)
        this.platforms = platforms
    }

    fun setLogEnabled(enabled: Boolean) {
        // One switch for every platform, since the flag lives in EventPlatform's companion.
        EventPlatform.logEnabled = enabled
    }

    fun addDefaultEventParameters(context: Context, key: String, value: String) {
        platforms.forEach { it.addDefaultEventParameters(context, key, value) }
    }

    fun setUserProperty(context: Context, property: String, value: String) {
        platforms.forEach { it.setUserProperty(context, property, value) }
    }

    fun onCreate(activity: Activity) = platforms.forEach { it.onCreate(activity) }

    fun onResume(activity: Activity) = platforms.forEach { it.onResume(activity) }

    fun onPause(activity: Activity) = platforms.forEach { it.onPause(activity) }

    fun onDestroy(activity: Activity) = platforms.forEach { it.onDestroy(activity) }
}
