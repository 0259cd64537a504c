/*
 * Keeps a Long of bit flags persisted through SpValue and exposes it through State<Number>. Each
 * Number overload converts with toLong and forwards to the Long method, which reads value, changes
 * bits and writes back.
 */
package com.ixtafen.sp_state_notifier

import android.content.Context
import com.ixtafen.shared_preferences.SpValue
import com.ixtafen.sp_state_notifier.state.State

class SpState(context: Context, spName: String, initialState: Long = 0L) : State<Number> {

    private val state = SpValue(context, spName, initialState)

    override fun value(): Long = state.value

    /**
     * A Double or Float flag is truncated by toLong, so 3.7 acts as flag 3.
     */
    override fun addState(flag: Number) = addState(flag.toLong())

    override fun clearState(flag: Number) = clearState(flag.toLong())

    override fun containState(flag: Number) = containState(flag.toLong())

    override fun hasState(flag: Number, doAction: (() -> Unit)?) = hasState(flag.toLong(), doAction)

    override fun noState(flag: Number, addAction: (() -> Boolean)?) = noState(flag.toLong(), addAction)

    fun addState(flag: Long) {
        state.value = state.value or flag
    }

    fun clearState(flag: Long) {
        state.value = state.value and flag.inv()
    }

    /**
     * True when any bit of flag is set, unlike hasState: with value 0b0110 and flag 0b0011,
     * containState is true and hasState false; flag 0 gives false here and true in hasState.
     */
    fun containState(flag: Long): Boolean {
        return state.value and flag != 0L
    }

    fun hasState(flag: Long, doAction: (() -> Unit)? = null): Boolean {
        val have = state.value and flag == flag
        if (have) doAction?.invoke()
        return have
    }

    fun noState(flag: Long, addAction: (() -> Boolean)? = null): Boolean {
        val no = state.value and flag == 0L
        if (no) {
            if (addAction?.invoke() == true) {
                addState(flag)
            }
        }
        return no
    }

    override fun restState() {
        state.value = 0
    }
}
