/*
 * Offers the same flag operations as SpState, but holds the Long in an SpValueNotifier, so writes
 * that change the stored bits reach listeners registered through addListener. Listener calls are
 * passed straight to that notifier.
 */
package com.ixtafen.sp_state_notifier

import android.content.Context
import com.ixtafen.notifier.Listenable
import com.ixtafen.notifier.OnValueChangeListener
import com.ixtafen.sp_state_notifier.state.State

class SpStateNotifier(context: Context, spName: String, initialState: Long = 0L) : Listenable<OnValueChangeListener<Long>>, State<Number> {

    private val state = SpValueNotifier(context, spName, initialState)

    override fun value(): Long = state.value

    override fun addListener(listener: OnValueChangeListener<Long>) = state.addListener(listener)

    override fun removeListener(listener: OnValueChangeListener<Long>) {
        state.removeListener(listener)
    }

    override fun addState(flag: Number) = addState(flag.toLong())

    override fun clearState(flag: Number) = clearState(flag.toLong())

    override fun containState(flag: Number) = containState(flag.toLong())

    override fun hasState(flag: Number, doAction: (() -> Unit)?) = hasState(flag.toLong(), doAction)

    override fun noState(flag: Number, addAction: (() -> Boolean)?) = noState(flag.toLong(), addAction)

    /**
     * Reading state.value first loads the stored value and sets initialized, so the setter writes
     * and notifies only when the bits change; adding a flag that is already set sends nothing.
     */
    fun addState(flag: Long) {
        state.value = state.value or flag
    }

    fun clearState(flag: Long) {
        state.value = state.value and flag.inv()
    }

    fun containState(flag: Long): Boolean {
        return state.value and flag != 0L
    }

    fun hasState(flag: Long, doAction: (() -> Unit)? = null): Boolean {
        val have = state.value and flag == flag
        if (have) doAction?.invoke()
        return have
    }

    /**
     * When no bit of flag is set and addAction returns true, addState sets the bits and notifies
     * listeners; the returned value still reflects the state before that.
     */
    fun noState(flag: Long, addAction: (() -> Boolean)? = null): Boolean {
        val no = state.value and flag == 0L
        if (no) {
            if (addAction?.invoke() == true) {
                addState(flag)
            }
        }
        return no
    }

    /**
     * Writing 0 when the value is already 0 and loaded causes no write and no notification.
     */
    override fun restState() {
        state.value = 0
    }
}
