package com.ixtafen.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Under Robolectric: outside it, kotlin.random's first use reads android.os.Build.VERSION from the
// plain class path, whose failed initialisation then breaks every later Robolectric test in the JVM.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RandomUtilTest {
    private fun list(n: Int) = ArrayList((0 until n).toList())

    @Test
    fun seededShuffleKeepsHeadAndSkipsLongLists() {
        val shuffled = RandomUtil.randomListBySeed(list(10), 42L)
        assertEquals(shuffled, RandomUtil.randomListBySeed(list(10), 42L))
        assertNotEquals(list(10), shuffled)
        assertEquals(list(10), shuffled.sorted())
        val tail = RandomUtil.randomListBySeed(list(10), 7L, 3)
        assertEquals(listOf(0, 1, 2), tail.take(3))
        assertEquals((3 until 10).toList(), tail.drop(3).sorted())
        assertEquals(list(21), RandomUtil.randomListBySeed(list(21), 42L))
    }

    @Test
    fun randomSelectedGivesDistinctIndices() {
        // 30 of 40 overflows one draw, so the rest is drawn again
        for ((total, count) in listOf(10 to 4, 40 to 30)) {
            val picked = RandomUtil.randomSelected(total, count)
            assertEquals(count, picked.distinct().size)
            assertTrue(picked.all { it in 0 until total })
        }
    }
}
