/*
 * Shows long-duration Snackbars for permission messages given as string resource ids, with
 * caller-chosen action, background and text colours, and lets the message span up to three lines.
 */
package com.ixtafen.util

import android.content.Context
import android.view.View
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar

@Suppress("unused")
object SnackbarUtil {
    @JvmStatic
    fun showPermissionSnackbar(context: Context, view: View, msg: Int, actionTextColor: Int = -13528833, bgColor: Int = -986896, textColor: Int = -14540254) {
        Snackbar.make(view, msg, Snackbar.LENGTH_LONG).apply {
            // The action opens the app's system settings page through PermissionsUtil, so the user
            // can grant a permission that can no longer be requested.
            setAction(R.string.permission_setting) { PermissionsUtil.getAppDetailSettingIntent(context) }
            setActionTextColor(actionTextColor)
            this.view.setBackgroundColor(bgColor)
            this.view.findViewById<TextView>(R.id.snackbar_text).apply {
                maxLines = 3
                setTextColor(textColor)
            }
        }.show()
    }

    @JvmStatic
    fun showPermissionDenyToast(view: View, msg: Int, actionTextColor: Int = -13528833, bgColor: Int = -986896, textColor: Int = -14540254) {
        Snackbar.make(view, msg, Snackbar.LENGTH_LONG).apply {
            // The empty handler still shows an OK button, and the Snackbar dismisses itself when
            // its action is clicked.
            setAction("OK") { }
            setActionTextColor(actionTextColor)
            this.view.setBackgroundColor(bgColor)
            this.view.findViewById<TextView>(R.id.snackbar_text).apply {
                maxLines = 3
                setTextColor(textColor)
            }
        }.show()
    }
}
