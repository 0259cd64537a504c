/*
 * Base for one analytics platform. logEvent merges the platform's default parameters with the
 * event's own and passes the result to the subclass's sendEvent. setUserProperty first records the
 * value in EwStatusSDK, then calls sendUserProperty. The three subclasses map these calls onto the
 * Firebase, Umeng and Yifan SDKs, and the lifecycle hooks do nothing unless a subclass overrides
 * them.
 */
package com.ixtafen.event.platform

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixtafen.status.EwStatusSDK
import com.umeng.analytics.MobclickAgent
import com.yifants.sdk.SDKAgent
import java.util.concurrent.ConcurrentHashMap

/**
 * One analytics platform. Its default parameters travel with each of its events; an event's own
 * parameter of the same key wins.
 */
abstract class EventPlatform(private val name: String) {
    private val defaultParams = ConcurrentHashMap<String, Any>()

    fun addDefaultEventParameters(context: Context, key: String, value: String) {
        defaultParams[key] = value
    }

    fun removeDefaultEventParameters(context: Context, key: String) {
        defaultParams.remove(key)
    }

    fun logEvent(context: Context, event: String) = logEvent(context, event, emptyMap())

    fun logEvent(context: Context, event: String, params: Map<String, Any>) {
        // Defaults are copied first and the event's map is put over them, so an event key
        // overrides a default. For example, default level="1" and event level=3 send level 3.
        val merged = HashMap<String, Any>(defaultParams).apply { putAll(params) }
        if (logEnabled) Log.d("EwEventSDK", "$name logEvent $event $merged")
        sendEvent(context, event, merged)
    }

    /**
     * Also kept in [EwStatusSDK] under [property].
     */
    fun setUserProperty(context: Context, property: String, value: String) {
        // Written before the platform call, so the status store holds the value even when the SDK
        // call throws.
        EwStatusSDK[property] = value
        if (logEnabled) Log.d("EwEventSDK", "$name setUserProperty $property=$value")
        sendUserProperty(context, property, value)
    }

    protected abstract fun sendEvent(context: Context, event: String, params: Map<String, Any>)

    protected abstract fun sendUserProperty(context: Context, property: String, value: String)

    open fun onCreate(activity: Activity) = Unit
    open fun onResume(activity: Activity) = Unit
    open fun onPause(activity: Activity) = Unit
    open fun onDestroy(activity: Activity) = Unit

    companion object {
        /**
         * Volatile so a change made on one thread is seen by logging on other threads.
         */
        @Volatile
        var logEnabled = false
    }
}

class FirebaseEventPlatform : EventPlatform("FIREBASE") {
    override fun sendEvent(context: Context, event: String, params: Map<String, Any>) {
        val bundle = Bundle()
        params.forEach { (key, value) ->
            when (value) {
                is Int, is Long -> bundle.putLong(key, (value as Number).toLong())
                is Float, is Double -> bundle.putDouble(key, (value as Number).toDouble())
                else -> bundle.putString(key, value.toString())
            }
        }
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle)
    }

    override fun sendUserProperty(context: Context, property: String, value: String) {
        FirebaseAnalytics.getInstance(context).setUserProperty(property, value)
    }
}

class UmengEventPlatform : EventPlatform("UMENG") {
    override fun sendEvent(context: Context, event: String, params: Map<String, Any>) {
        // An empty map uses Umeng's call without parameters.
        if (params.isEmpty()) MobclickAgent.onEvent(context, event) else MobclickAgent.onEventObject(context, event, params)
    }

    override fun sendUserProperty(context: Context, property: String, value: String) {
        MobclickAgent.userProfile(property, value)
    }

    /**
     * Umeng gets only resume and pause. Create and destroy keep the base no-ops.
     */
    override fun onResume(activity: Activity) = MobclickAgent.onResume(activity)
    override fun onPause(activity: Activity) = MobclickAgent.onPause(activity)
}

class YifanEventPlatform : EventPlatform("YIFAN") {
    override fun sendEvent(context: Context, event: String, params: Map<String, Any>) {
        SDKAgent.onEvent(context, event, params)
    }

    override fun sendUserProperty(context: Context, property: String, value: String) {
        SDKAgent.setUserProperty(context, property, value)
    }

    /**
     * Yifan receives all four lifecycle steps.
     */
    override fun onCreate(activity: Activity) = SDKAgent.onCreate(activity)
    override fun onResume(activity: Activity) = SDKAgent.onResume(activity)
    override fun onPause(activity: Activity) = SDKAgent.onPause(activity)
    override fun onDestroy(activity: Activity) = SDKAgent.onDestroy(activity)
}
