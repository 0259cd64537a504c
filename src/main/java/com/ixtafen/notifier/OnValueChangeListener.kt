package com.ixtafen.notifier

interface OnValueChangeListener<T> {
    /**
     * @param tag the notifier that changed
     */
    fun onValueChange(value: T, tag: Any, vararg extras: Any?)
}
