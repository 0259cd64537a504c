/*
 * A single-method interface, so a Kotlin lambda can stand for it.
 */
package com.ixtafen.config.interf

fun interface OnParamsLoadedListener {
    fun onParamsLoaded()
}
