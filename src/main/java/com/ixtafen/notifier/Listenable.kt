/*
 * Adds and removes listeners of any callback type CALL.
 */
package com.ixtafen.notifier

interface Listenable<CALL> {
    fun addListener(listener: CALL)
    fun removeListener(listener: CALL)
}
