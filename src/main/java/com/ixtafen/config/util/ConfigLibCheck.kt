/*
 * Checks once whether optional classes are present and, from that, picks the default remote-config
 * source.
 */
package com.ixtafen.config.util

import com.ixtafen.config.EwConfigSDK

/**
 * Which optional libraries are present at run time.
 */
internal object ConfigLibCheck {
    /**
     * Each flag is computed once, when the object is first used, and stays fixed for the life of
     * the process.
     */
    val supportFirebase = has("com.google.firebase.remoteconfig.FirebaseRemoteConfig")
    val supportUmeng = has("com.umeng.cconfig.UMRemoteConfig")
    val supportYifan = has("com.yifants.sdk.SDKAgent")
    val supportEvent = has("com.ixtafen.event.EwEventSDK")

    /**
     * The first source whose library is present: FIREBASE, UMENG, YIFAN, else CUSTOM.
     */
    val defaultRemoteSource: EwConfigSDK.RemoteSource
        get() = when {
            supportFirebase -> EwConfigSDK.RemoteSource.FIREBASE
            supportUmeng -> EwConfigSDK.RemoteSource.UMENG
            supportYifan -> EwConfigSDK.RemoteSource.YIFAN
            else -> EwConfigSDK.RemoteSource.CUSTOM
        }

    /**
     * Throws only for FIREBASE, UMENG or YIFAN when that library is missing; CUSTOM and any other
     * value pass.
     */
    fun checkRemoteSource(source: EwConfigSDK.RemoteSource) {
        val present = when (source) {
            EwConfigSDK.RemoteSource.FIREBASE -> supportFirebase
            EwConfigSDK.RemoteSource.UMENG -> supportUmeng
            EwConfigSDK.RemoteSource.YIFAN -> supportYifan
            else -> true
        }
        if (!present) throw IllegalStateException("The library of remote source $source is missing")
    }

    private fun has(className: String) = try {
        // initialize=false loads the class without running its static setup. Catching Throwable
        // means a linkage error also counts as the class being absent.
        Class.forName(className, false, ConfigLibCheck::class.java.classLoader)
        true
    } catch (e: Throwable) {
        false
    }
}
