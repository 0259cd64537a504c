/*
 * Platform whose values all come from an IxtafenParse parser, which is filled on a background
 * thread started by initialize. That thread first parses the config cached in remote_config.json
 * under filesDir/ew_config. It then fetches JSON over HTTP, caches it to the same file and parses
 * it. Finally it posts the params-loaded notifications through AnalyticsMemoryHandler. get reads
 * only the parser, so it reflects whatever has been parsed so far.
 */
package com.ixtafen.config.platform

import android.app.Application
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.interf.OnParamsLoadedListener
import com.ixtafen.config.log.ConfigLog
import com.ixtafen.config.util.AnalyticsFileUtil
import com.ixtafen.config.util.IxtafenParse
import com.ixtafen.util.HttpUtil
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.notifier.ChangeNotifier
import com.ixtafen.remote_config.util.AnalyticsMemoryHandler
import com.ixtafen.remote_config.value.InnerRemoteValue
import com.ixtafen.remote_config.value.RemoteValue
import org.json.JSONObject
import java.io.File

internal class IxtafenPlatform : Platform() {

    /**
     * Each key/value pair the parser hands to its listener is pushed as a user property through
     * Platform.setUserProperty.
     */
    private val parser = IxtafenParse().also {
        it.setListener { key, value ->
            setUserProperty(key, value)
        }
    }

    override fun getSpTag() = "ixtafen_config_data"

    override fun initialize(application: Application, listener: ChangeNotifier<OnParamsLoadedListener>) {
        super.initialize(application, listener)

        ConfigLog.info("initialize Ixtafen Remote Config")
        // The directory is created before the thread starts, so writeText has a place for the
        // cache file.
        val configDir = File(application.filesDir, "ew_config")
        if (!configDir.exists()) {
            configDir.mkdirs()
        }
        // The file read and the network request run off the calling thread; parse errors are
        // swallowed so a bad cache or response does not stop the later steps.
        Thread {
            // Load the cached config first, then refresh it from the server
            val jsonFile = File(configDir, "remote_config.json")
            if (jsonFile.exists()) {
                AnalyticsFileUtil.readText(jsonFile)?.let {
                    try {
                        parser.parse(JSONObject(it))
                    } catch (e: Exception) {}
                }
            }
            // Notifications happen only when getJson returns non-null; an empty object is neither
            // cached nor parsed but still triggers them.
            HttpUtil.getJson("")?.let { json ->
                if (json.length() > 0) {
                    AnalyticsFileUtil.writeText(json.toString(), jsonFile)
                    try {
                        parser.parse(json)
                    } catch (e: Exception) {}
                }
                ConfigLog.info("initialize Ixtafen Json File Remote Config Success!")
                // The order is AB controller, then EwConfigSDK's listener, then the registered
                // listeners.
                AnalyticsMemoryHandler.postDelay(Runnable {
                    ConfigLog.info("onParamsLoaded")
                    EwAnalyticsSDK.getOnlineParamABController()?.onParamsLoaded()
                    EwConfigSDK.onParamsListener?.onParamsLoaded()
                    listener.notifyListeners(OnParamsLoadedListener::onParamsLoaded)
                })
            }
        }.start()
    }

    override fun get(key: String): InnerRemoteValue? {
        return parser.get(key)
    }

    override fun afterGetValue(key: String, value: RemoteValue) {}

    override fun canChangeValue(key: String): Boolean? {
        return null
    }
}
