/*
 * Holds one value and notifies listeners on the main thread whenever a value that is not equal is
 * assigned.
 */
package com.ixtafen.notifier

class ValueNotifier<T>(value: T): ChangeNotifier<OnValueChangeListener<T>>() {
    var value = value
        set(value) {
            if (field == value) return
            field = value
            notifyListeners { onValueChange(value, this@ValueNotifier) }
        }
}
