/*
 * Keeps an Int of bit flags persisted through SpValue with default 0; each method reads value,
 * combines flag with bitwise operations and writes the result back.
 */
package com.ixtafen.sp_state_notifier

import android.content.Context
import com.ixtafen.shared_preferences.SpValue

class SpIntState(context: Context, spName: String) {

    private val state = SpValue(context, spName, 0)

    fun addState(flag: Int) {
        state.value = state.value or flag
    }

    fun clearState(flag: Int) {
        state.value = state.value and flag.inv()
    }

    /**
     * True only when every bit of flag is set: with value 0b0101, flag 0b0100 gives true and
     * 0b0110 gives false.
     */
    fun hasState(flag: Int, doAction: (() -> Unit)? = null): Boolean {
        val have = state.value and flag == flag
        if (have) doAction?.invoke()
        return have
    }

    /**
     * True when no bit of flag is set; in that case flag is added only if addAction returns true.
     */
    fun noState(flag: Int, addAction: (() -> Boolean)? = null): Boolean {
        val no = state.value and flag == 0
        if (no) {
            if (addAction?.invoke() == true) {
                addState(flag)
            }
        }
        return no
    }

    fun restState() {
        state.value = 0
    }
}
