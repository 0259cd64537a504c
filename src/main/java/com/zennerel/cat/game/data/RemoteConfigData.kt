/*
 * Bridges one remote-config value to the native side. reader takes a key string from the native
 * reader and looks it up through EwConfigSDK.FIREBASE, replacing the held value. writer sends that
 * value's source as an integer code, then its string form. Until reader has run, writer sends the
 * initial value, which is built with the STATIC source.
 */
package com.zennerel.cat.game.data

import com.ew.unity.android.NativeData
import com.ew.unity.android.NativeDataReader
import com.ew.unity.android.NativeDataWriter
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.value.RemoteValue
import com.ixtafen.remote_config.value.RemoteValueImp

class RemoteConfigData : NativeData {

    private var value: RemoteValue = RemoteValueImp(EwAnalyticsSDK.ValueSource.STATIC, null)

    override fun writer(writer: NativeDataWriter) {
        // The source is written as 0, 1 or 2 before the string, so the native side must read the
        // code first.
        writer.write(
            when (value.source) {
                EwAnalyticsSDK.ValueSource.STATIC -> STATIC
                EwAnalyticsSDK.ValueSource.LOCAL -> LOCAL
                EwAnalyticsSDK.ValueSource.REMOTE -> REMOTE
            }
        )
        writer.writeString(value.asString())
    }

    override fun reader(reader: NativeDataReader) {
        // A null key read from native becomes an empty string before the lookup.
        value = EwConfigSDK.FIREBASE.get(reader.readString() ?: "")
    }

    companion object {

        /**
         * 远程参数来源：默认值
         */
        private const val STATIC: Int = 0

        /**
         * 远程参数来源：本地AB测试值
         */
        private const val LOCAL: Int = 1

        /**
         * 远程参数来源：在线值
         */
        private const val REMOTE: Int = 2

    }

}
