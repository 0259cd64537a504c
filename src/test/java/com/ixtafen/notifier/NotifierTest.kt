/*
 * Checks that ValueNotifier and NotifyList deliver change callbacks on the main looper: nothing
 * arrives until the Robolectric looper is idled. For values, setting the initial value again and
 * then a new one yields a single callback with the new value. A listener removed before idling
 * receives nothing. For lists, single changes fire per-item callbacks plus empty and not-empty
 * events. Moves fire one onItemMoved, while bulk removals and clear fire one onUpdateAll each
 * instead of per-item callbacks.
 */
package com.ixtafen.notifier

import android.app.Application
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotifierTest {

    @Test
    fun valueChangesReachListenersOnTheMainLooperSkippingRemovedOnes() {
        val notifier = ValueNotifier(1)
        val seen = ArrayList<Int>()
        notifier.addListener(object : OnValueChangeListener<Int> {
            override fun onValueChange(value: Int, tag: Any, vararg extras: Any?) {
                // The tag passed to the listener is the notifier itself.
                assertSame(notifier, tag)
                seen += value
            }
        })
        val removed = object : OnValueChangeListener<Int> {
            override fun onValueChange(value: Int, tag: Any, vararg extras: Any?) = fail()
        }
        notifier.addListener(removed)
        // 1 equals the initial value and 2 is a real change. The removed listener was registered
        // during both writes, yet it must never fire, because it is gone before the looper runs.
        notifier.value = 1
        notifier.value = 2
        notifier.removeListener(removed)
        // No callback has run before the looper is idled.
        assertTrue(seen.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(2), seen)
    }

    @Test
    fun listChangesReachListeners() {
        val list = NotifyList<String>()
        val calls = ArrayList<String>()
        list.addListener(object : OnListChangeListener<String> {
            override fun onItemInserted(index: Int, value: String) { calls += "inserted $index $value" }
            override fun onItemRemoved(index: Int) { calls += "removed $index" }
            override fun onEmpty() { calls += "empty" }
            override fun onNotEmpty() { calls += "notEmpty" }
        })
        list.add("a")
        list.remove("a")
        shadowOf(Looper.getMainLooper()).idle()
        // Inserting the first item fires onItemInserted and then onNotEmpty. Removing the last
        // item fires onItemRemoved and then onEmpty.
        assertEquals(listOf("inserted 0 a", "notEmpty", "removed 0", "empty"), calls)
    }

    @Test
    fun moveAndBulkRemovalsNotifyOnceEach() {
        // Items are added before the listener is attached, so no insert callbacks are recorded.
        val list = NotifyList<String>().apply { addAll(listOf("a", "b", "c")) }
        val calls = ArrayList<String>()
        list.addListener(object : OnListChangeListener<String> {
            override fun onItemInserted(index: Int, value: String) { calls += "inserted $index" }
            override fun onItemRemoved(index: Int) { calls += "removed $index" }
            override fun onItemMoved(from: Int, to: Int) { calls += "moved $from $to" }
            override fun onUpdateAll() { calls += "all" }
            override fun onEmpty() { calls += "empty" }
        })
        // move(0, 2) takes a from the front to the end, giving b, c, a, with one onItemMoved.
        list.move(0, 2)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("b", "c", "a"), list)
        // removeAll leaves c, a and retainAll leaves a; each fires one onUpdateAll and no
        // onItemRemoved. clear then fires onUpdateAll followed by onEmpty.
        list.removeAll(listOf("b"))
        list.retainAll(listOf("a"))
        shadowOf(Looper.getMainLooper()).idle()
        list.clear()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("moved 0 2", "all", "all", "all", "empty"), calls)
    }
}
