/*
 * Wraps a single value for exchange with the native side. The runtime type of the current value
 * picks the matching write or read call, and reading replaces the value in place. A value of any
 * type not listed, including null, writes nothing and stays unchanged on read. Because the branch
 * is chosen from the current value, the value's type stays the same across reads.
 */
package com.zennerel.cat.game.data

import com.ew.unity.android.NativeData
import com.ew.unity.android.NativeDataReader
import com.ew.unity.android.NativeDataWriter

class SimpleNativeData<T>(var value: T) : NativeData {

    override fun writer(writer: NativeDataWriter) {
        when (value) {
            is Int -> writer.write(value as Int)
            is Boolean -> writer.write(value as Boolean)
            is Float -> writer.write(value as Float)
            is Long -> writer.write(value as Long)
            is Short -> writer.write(value as Short)
            is Byte -> writer.write(value as Byte)
            is IntArray -> writer.writeIntArray(value as IntArray)
            is FloatArray -> writer.writeFloatArray(value as FloatArray)
            is String -> writer.writeString(value as String)
        }
    }

    override fun reader(reader: NativeDataReader) {
        // For primitives the current value is passed into the read call. For arrays and strings, a
        // null read keeps the current value instead of clearing it.
        value = when (value) {
            is Int -> reader.readInt(value as Int) as T
            is Boolean -> reader.readBoolean(value as Boolean) as T
            is Float -> reader.readFloat(value as Float) as T
            is Long -> reader.readLong(value as Long) as T
            is Short -> reader.readShort(value as Short) as T
            is Byte -> reader.readByte(value as Byte) as T
            is IntArray -> (reader.readIntArray() ?: value) as T
            is FloatArray -> (reader.readFloatArray() ?: value) as T
            is String -> (reader.readString() ?: value) as T
            else -> value
        }
    }

}
