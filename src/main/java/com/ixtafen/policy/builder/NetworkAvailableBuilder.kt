/*
 * Checks connectivity through HttpUtil.getNetworkState and, when that reports no network, shows
 * whatever error dialog the caller registered. The caller can register a ready dialog, or a
 * callback that configures a fresh NetworkErrorDialog.Builder. If both are set, both are shown.
 * The setters return this, so they chain before isAvailable.
 */
package com.ixtafen.policy.builder

import android.content.Context

import com.ixtafen.policy.dialog.NetworkErrorDialog
import com.ixtafen.policy.util.HttpUtil

class NetworkAvailableBuilder(private val context: Context) {
    private var dialog: NetworkErrorDialog? = null
    private var callback: ((NetworkErrorDialog.Builder) -> Unit)? = null

    fun setDialogOnUnAvailable(builder: (NetworkErrorDialog.Builder) -> Unit):NetworkAvailableBuilder{
        callback = builder
        return this
    }

    fun setDialogOnUnAvailable(dialog: NetworkErrorDialog):NetworkAvailableBuilder{
        this.dialog = dialog
        return this
    }

    fun isAvailable():Boolean{
        val available = HttpUtil.getNetworkState(context)
        if (!available) {
            showDialog()
        }
        return available
    }

    private fun showDialog(){
        dialog?.show()
        callback?.let {
            // Let the caller configure the builder before the dialog is created and shown
            val builder = NetworkErrorDialog.Builder(context)
            it.invoke(builder)
            // A new builder and dialog are made on every failed check, so each failing call shows
            // a separate dialog.
            val dialog = builder.create()
            if (!dialog.isShowing) {
                dialog.show()
            }
        }
    }

    companion object {
        internal var available = false
    }
}
