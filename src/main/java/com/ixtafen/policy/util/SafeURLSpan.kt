package com.ixtafen.policy.util

import android.content.Intent
import android.net.Uri
import android.provider.Browser
import android.text.style.URLSpan
import android.view.View

import com.ixtafen.policy.log.PolicyLog

/**
 * Opens its URL like URLSpan, but a URL that no app handles is logged instead of crashing.
 */
class SafeURLSpan(url: String?) : URLSpan(url) {
    override fun onClick(widget: View) {
        val context = widget.context
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.packageName)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            PolicyLog.warn(PolicyLog.tag, "no activity for url", url, e.message)
        }
    }
}
