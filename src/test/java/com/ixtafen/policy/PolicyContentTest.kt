/*
 * Checks the HTML that EwPolicySDK produces for the privacy-policy and terms-of-service texts:
 * Chinese from the direct getters, English through the builder, with the chosen policy account's
 * name filled in. Text and background colours are written into its CSS. The second test builds
 * EwPolicyWebView from an XML attribute set and reads the data it loaded into the WebView.
 */
package com.ixtafen.policy

import android.app.Activity
import android.app.Application
import android.graphics.Color
import android.os.Looper
import com.ixtafen.policy.builder.PolicyContentBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PolicyContentTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun contentForEachAccountAndTypeWithColours() {
        // With no options, the content is the Chinese privacy policy in dark grey text on white.
        val cn = EwPolicySDK.getPrivatePolicyContent(activity)
        assertTrue(cn.contains("隐私政策"))
        assertTrue(cn.contains("color:#3d3d3d;background-color:#ffffff"))
        assertTrue(EwPolicySDK.getTermsOfServiceContent(activity).contains("用户协议"))
        // The builder takes a translucent red text colour, black background, the terms type and
        // the GP_FOCUS_APPS account. The account's name replaces the bracketed placeholder.
        val gp = EwPolicySDK.createPolicyContent(activity)
            .setTextColor(0x80FF0000.toInt()).setBackgroundColor(Color.BLACK)
            .setContentType(PolicyContentBuilder.TERMS_OF_SERVICE)
            .setPolicyAccount(EwPolicySDK.PolicyAccount.GP_FOCUS_APPS).create()
        assertTrue(gp.contains("Terms of Service"))
        assertTrue(gp.contains("Brightleaf Labs"))
        assertFalse(gp.contains("[ixtafen]"))
        // The alpha byte is dropped, so a translucent colour keeps its hue.
        assertTrue(gp.contains("color:#ff0000;background-color:#000000"))
        // A builder with no setters yields the English privacy policy.
        assertTrue(EwPolicySDK.createPolicyContent(activity).create().contains("Privacy Policy"))
    }

    @Test
    fun webViewLoadsContentFromLayoutAttributes() {
        // Sets the foreground colour, view type and policy account as layout XML would. No
        // background is given, and it comes out white.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.foreColor, "#123456")
            .addAttribute(R.attr.viewType, "2")
            .addAttribute(R.attr.policyAccount, "6")
            .build()
        val view = EwPolicyWebView(activity, attrs)
        activity.setContentView(view)
        // Idling the looper for 200 ms lets the view finish loading before its shadow is asked for
        // the loaded data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val html = shadowOf(view).lastLoadDataWithBaseURL.data
        assertTrue(html.contains("Terms of Service"))
        assertTrue(html.contains("Sunny Palette"))
        assertTrue(html.contains("color:#123456;background-color:#ffffff"))
    }
}
