/*
 * Checks that values written by NativeDataWriter come back through NativeDataReader in the order
 * written, that a read of the wrong type or past the end gives the caller's default, and that
 * NativeDataCreator builds an object from the bytes or gives null when it has none.
 */
package com.ew.unity.android

import com.ew.unity.android.data.IntNativeData
import com.zennerel.cat.game.data.SimpleNativeData
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class NativeDataTest {

    @Test
    fun valuesTravelBothWaysInTheirOrder() {
        // The list covers every scalar type, a non-ASCII string and two array types.
        val sent = listOf<Any>(7, true, 1.5f, 9L, 3.toShort(), 2.toByte(), "bär", intArrayOf(1, 2), floatArrayOf(0.5f))
        val bytes = NativeDataWriter.toBytes(object : NativeData {
            override fun writer(writer: NativeDataWriter) = sent.forEach { SimpleNativeData(it).writer(writer) }
            override fun reader(reader: NativeDataReader) {}
        })
        val reader = NativeDataReader(bytes)
        // The empty values set the type of each read, in the same order as the values sent.
        val empties = listOf<Any>(0, false, 0f, 0L, 0.toShort(), 0.toByte(), "", IntArray(0), FloatArray(0))
        val read = empties.map { SimpleNativeData(it).apply { reader(reader) }.value }
        // The arrays are compared apart because list equality compares arrays by identity, not by
        // content.
        assertEquals(sent.take(7), read.take(7))
        assertArrayEquals(intArrayOf(1, 2), read[7] as IntArray)
        assertArrayEquals(floatArrayOf(0.5f), read[8] as FloatArray, 0f)
    }

    @Test
    fun aReadOfAnotherTypeOrPastTheEndGivesItsDefaultAndKeepsTheValue() {
        val writer = object : NativeData {
            override fun writer(writer: NativeDataWriter) {
                writer.writeString(null)
                writer.write(5)
            }
            override fun reader(reader: NativeDataReader) {}
        }
        val reader = NativeDataReader(NativeDataWriter.toBytes(writer))
        // The first slot holds a string, so readInt gives its default -1 and leaves the slot,
        // which readString then reads as the null that was written.
        assertEquals(-1, reader.readInt(-1))
        assertNull(reader.readString())
        assertEquals(5, reader.readInt(-1))
        // Past the end, every read gives its default: -2 here, and null for an array.
        assertEquals(-2, reader.readInt(-2))
        assertNull(reader.readIntArray())
    }

    @Test
    fun creatorBuildsFromTheEngineDataOrNullWhenNoneCame() {
        // IntNativeData(4) is written, then rebuilt with data 4.
        assertEquals(4, NativeDataCreator(NativeDataWriter.toBytes(IntNativeData(4))).create(IntNativeData::class.java)?.data)
        assertNull(NativeDataCreator(null).create(IntNativeData::class.java))
    }
}
