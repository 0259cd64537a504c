/*
 * Keeps a Long of bit flags only in memory, starting at 0 for each instance. It notifies
 * ChangeNotifier listeners with the new value and itself when addState, clearState or restState
 * change it.
 */
package com.ixtafen.sp_state_notifier

import com.ixtafen.notifier.ChangeNotifier
import com.ixtafen.notifier.OnValueChangeListener
import com.ixtafen.sp_state_notifier.state.State

class StaticStateNotifier : ChangeNotifier<OnValueChangeListener<Long>>(), State<Number> {

    private var state = 0L

    override fun value(): Long = state

    override fun addState(flag: Number) = addState(flag.toLong())

    override fun clearState(flag: Number) = clearState(flag.toLong())

    override fun containState(flag: Number) = containState(flag.toLong())

    override fun hasState(flag: Number, doAction: (() -> Unit)?) = hasState(flag.toLong(), doAction)

    override fun noState(flag: Number, addAction: (() -> Boolean)?) = noState(flag.toLong(), addAction)

    fun addState(flag: Long) {
        val newState = state or flag
        // Returns before notifying when every bit of flag is already set, so repeated adds send
        // nothing.
        if (state and flag == flag) return
        state = newState
        notifyListeners { onValueChange(state, this@StaticStateNotifier) }
    }

    fun clearState(flag: Long) {
        val newState = state and flag.inv()
        // Goes on if any bit of flag is set: with state 0b0100, clearState(0b0110) clears the
        // state to 0 and notifies.
        if (state and flag == 0L) return
        state = newState
        notifyListeners { onValueChange(state, this@StaticStateNotifier) }
    }

    fun containState(flag: Long): Boolean {
        return state and flag != 0L
    }

    fun hasState(flag: Long, doAction: (() -> Unit)? = null): Boolean {
        val have = state and flag == flag
        if (have) doAction?.invoke()
        return have
    }

    fun noState(flag: Long, addAction: (() -> Boolean)? = null): Boolean {
        val no = state and flag == 0L
        if (no) {
            if (addAction?.invoke() == true) {
                addState(flag)
            }
        }
        return no
    }

    /**
     * Unlike addState and clearState, this notifies even when state is already 0.
     */
    override fun restState() {
        state = 0
        notifyListeners { onValueChange(state, this@StaticStateNotifier) }
    }
}
