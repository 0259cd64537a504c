/*
 * Base contract for a remote-config source: subclasses give a tag, look up values by key, decide
 * whether a key's value may change, and react after a value is read. initialize must run first,
 * since it stores the Application that setUserProperty needs.
 */
package com.ixtafen.config.platform

import android.app.Application
import com.ixtafen.config.interf.OnParamsLoadedListener
import com.ixtafen.config.util.ConfigLibCheck
import com.ixtafen.event.EwEventSDK
import com.ixtafen.notifier.ChangeNotifier
import com.ixtafen.remote_config.value.InnerRemoteValue
import com.ixtafen.remote_config.value.RemoteValue
import com.ixtafen.status.EwStatusSDK

internal abstract class Platform {

    protected var application: Application? = null

    open fun initialize(application: Application, listener: ChangeNotifier<OnParamsLoadedListener>) {
        this.application = application
    }

    abstract fun getSpTag(): String

    abstract fun canChangeValue(key: String): Boolean?

    abstract operator fun get(key: String): InnerRemoteValue?

    abstract fun afterGetValue(key: String, value: RemoteValue)

    /**
     * Does nothing before initialize or when events are unsupported; otherwise it acts only when
     * the value differs from EwStatusSDK's stored one, and also sends it under the AbTest param
     * through YIFAN.
     */
    protected fun setUserProperty(propertyName: String, propertyValue: String) {
        application?.let {
            if (ConfigLibCheck.supportEvent && propertyValue != EwStatusSDK.getString(propertyName)) {
                EwEventSDK.setUserProperty(it, propertyName, propertyValue)
                EwEventSDK.YIFAN.setUserProperty(it, EwStatusSDK.Params.AbTest, propertyValue)
            }
        }
    }

}
