/*
 * Receives NotifyList change callbacks; every method has an empty body, so implementers override
 * only the events they need.
 */
package com.ixtafen.notifier

interface OnListChangeListener<T> {
    fun onItemChanged(index: Int, value: T) { }
    fun onItemInserted(index: Int, value: T) { }
    fun onItemMoved(from: Int, to: Int) { }
    fun onItemRangeInserted(index: Int, itemCount: Int) { }
    fun onItemRemoved(index: Int) { }
    fun onUpdateAll() { }
    fun onEmpty() { }
    fun onNotEmpty() { }
}
