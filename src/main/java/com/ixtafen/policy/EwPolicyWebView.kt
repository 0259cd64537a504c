/*
 * Shows a policy document as HTML inside a WebView, taking colors, document type and account from
 * XML attributes. When the view is inflated from a layout, initStyle turns those attributes into a
 * PolicyContentBuilder call and loads the result shortly after construction. The one-argument
 * constructor reads no attributes and shows nothing.
 */
package com.ixtafen.policy

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

import com.ixtafen.policy.builder.PolicyContentBuilder

class EwPolicyWebView : WebView {
    private fun initStyle(context: Context, attrs: AttributeSet?, defStyle: Int) {
        if (attrs == null) return
        val array = context.obtainStyledAttributes(
            attrs, R.styleable.EwPolicyWebView, defStyle, 0)
        val foreColor = array.getColor(R.styleable.EwPolicyWebView_foreColor, 0x3D3D3D)
        val bgColor = array.getColor(R.styleable.EwPolicyWebView_bgColor, 0xFFFFFF)
        // Defaults to the privacy policy when viewType is absent.
        val contentType = array.getInt(R.styleable.EwPolicyWebView_viewType, PolicyContentBuilder.PRIVACY_POLICY)
        // The default 1 maps to MAINLAND_CHINA. A number matching no account falls back to
        // GP_IXTAFEN.
        val accountNo = array.getInt(R.styleable.EwPolicyWebView_policyAccount, 1)
        val account = EwPolicySDK.PolicyAccount.values().find { accountNo == it.No_ } ?: EwPolicySDK.PolicyAccount.GP_IXTAFEN
        // Every other viewType is treated as TERMS_OF_SERVICE.
        val html = EwPolicySDK.createPolicyContent(context)
            .setTextColor(foreColor)
            .setBackgroundColor(bgColor)
            .setContentType(if (contentType != PolicyContentBuilder.PRIVACY_POLICY) PolicyContentBuilder.TERMS_OF_SERVICE else PolicyContentBuilder.PRIVACY_POLICY)
            .setPolicyAccount(account)
            .create()
        // Loads after a 200 ms delay rather than inside the constructor. The HTML is passed inline
        // with no base URL.
        postDelayed(({loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)}), 200)
        // The attributes are recycled right away; the posted task captures only the finished html
        // string and never reads the array.
        array.recycle()
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        initStyle(context, attrs, 0)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        initStyle(context, attrs, defStyleAttr)
    }
}
