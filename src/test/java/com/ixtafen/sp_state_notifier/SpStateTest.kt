/*
 * Tests the bit-flag states, persisted and in memory, through the State<Number> interface: one
 * sequence runs against every Long implementation, then the Int one, and the listener test drains
 * the main looper before reading what the notifiers sent.
 */
package com.ixtafen.sp_state_notifier

import android.app.Application
import android.os.Looper
import com.ixtafen.notifier.OnValueChangeListener
import com.ixtafen.sp_state_notifier.state.State
import com.ixtafen.sp_state_notifier.state.StaticIntState
import com.ixtafen.sp_state_notifier.state.StaticState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SpStateTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun spStatesPersistAcrossInstances() {
        SpState(app, "flags").addState(0b0101L)
        assertEquals(0b0101L, SpState(app, "flags").value())
        SpIntState(app, "int_flags").addState(0b0100)
        assertTrue(SpIntState(app, "int_flags").hasState(0b0100))
    }

    @Test
    fun hasStateNeedsAllBitsContainStateAnyBit() {
        val states: List<State<Number>> = listOf(SpState(app, "a"), SpStateNotifier(app, "b"),
            StaticStateNotifier(), StaticState(), StaticIntState())
        states.forEach {
            it.addState(0b0101)
            // hasState needs every bit: 0b0100 lies in 0b0101, but 0b0110 also needs bit 1.
            assertTrue(it.hasState(0b0100))
            assertFalse(it.hasState(0b0110))
            // containState needs any one bit: 0b0110 shares bit 2.
            assertTrue(it.containState(0b0110))
            assertTrue(it.noState(0b0010) { true })
            // Bit 1 is now held, and the only call since that could add it is noState(0b0010) with
            // a block returning true.
            assertTrue(it.hasState(0b0111))
            assertFalse(it.noState(0b1100) { true })
        }
        val intState = SpIntState(app, "c").apply { addState(0b0101) }
        assertFalse(intState.hasState(0b0110))
        // The Int version's noState takes no block; bit 1 is absent from 0b0101, so it answers
        // true.
        assertTrue(intState.noState(0b0010))
    }

    @Test
    fun flagChangesReachListeners() {
        val seen = ArrayList<Long>()
        val listener = object : OnValueChangeListener<Long> {
            override fun onValueChange(value: Long, tag: Any, vararg extras: Any?) { seen += value }
        }
        val persisted = SpStateNotifier(app, "notified").apply { addListener(listener) }
        val inMemory = StaticStateNotifier().apply { addListener(listener) }
        persisted.addState(1L)
        persisted.addState(1L)
        persisted.clearState(1L)
        inMemory.addState(2L)
        inMemory.addState(2L)
        shadowOf(Looper.getMainLooper()).idle()
        // Adding a bit already held sends nothing: the second addState(1L) and addState(2L) add no
        // entry, while clearState sends the new value 0.
        assertEquals(listOf(1L, 0L, 2L), seen)
    }
}
