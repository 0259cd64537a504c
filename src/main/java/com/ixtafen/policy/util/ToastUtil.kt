/*
 * Shows a string resource as a short toast on the given context.
 */
package com.ixtafen.policy.util

import android.content.Context
import android.widget.Toast

object ToastUtil {
    fun showShortToast(context: Context, id: Int) {
        Toast.makeText(context, id, Toast.LENGTH_SHORT).show()
    }
}
