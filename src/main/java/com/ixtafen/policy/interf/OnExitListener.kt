/*
 * Callback with one method, run when the user chooses to exit.
 */
package com.ixtafen.policy.interf

interface OnExitListener {
    fun onExit()
}
