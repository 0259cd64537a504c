/*
 * Tests IntentUtil against Robolectric's package manager, where only intents registered through
 * handle resolve to an activity. gotoMarket should prefer the Play Store app, then any market
 * handler, then the store web page. feedback should start a mailto intent with a built subject or
 * show a toast. Install checks and Play Store intents with a referrer are checked in the same way.
 * Each test adds handlers step by step, so later assertions in a test depend on what was
 * registered before them.
 */
package com.ixtafen.util

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IntentUtilTest {
    private val context = RuntimeEnvironment.getApplication()
    private val market = "market://details?id=x.y"
    private val web = "https://play.google.com/store/apps/details?id=x.y"

    /**
     * Registers pkg as the resolver of exactly this intent, its data and any package set on it
     * included.
     */
    private fun handle(intent: Intent, pkg: String) = shadowOf(context.packageManager).addResolveInfoForIntent(intent,
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main" } })

    private fun view(uri: String, pkg: String? = null) = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(pkg)

    private fun started() = shadowOf(context).nextStartedActivity

    @Test
    fun gotoMarketFallsBackFromPlayStoreToMarketToWeb() {
        // With checkActivities on, starting an intent nothing resolves throws, so each gotoMarket
        // call must pick a target that was registered.
        shadowOf(context).checkActivities(true)
        handle(view(web), "browser")
        IntentUtil.gotoMarket(context, "x.y")
        // Only the web URL resolves so far, so the fallback reaches the store web page.
        assertEquals(web, started().dataString)
        handle(view(market), "other.market")
        IntentUtil.gotoMarket(context, "x.y")
        // A market handler other than the Play Store gets an intent with no package, leaving the
        // choice to the system.
        assertEquals(listOf(market, null), started().let { listOf(it.dataString, it.`package`) })
        handle(view(market, "com.android.vending"), "com.android.vending")
        IntentUtil.gotoMarket(context, "x.y")
        // Once the Play Store package handles market intents, the intent is bound to that package.
        assertEquals("com.android.vending", started().`package`)
    }

    @Test
    fun feedbackMailsWithSubjectOrToasts() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        IntentUtil.feedback(activity, "a@b.c", "Cat", "1.0", "hi")
        // No app handles mailto yet, so a toast is shown and no activity starts.
        assertEquals("No mailbox ", ShadowToast.getTextOfLatestToast())
        handle(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:a@b.c")), "mail")
        IntentUtil.feedback(activity, "a@b.c", "Cat", "1.0", "hi")
        val mail = shadowOf(activity).nextStartedActivity
        assertArrayEquals(arrayOf("a@b.c"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        val subject = mail.getStringExtra(Intent.EXTRA_SUBJECT)!!
        // The subject is the category and feedback, then version, a device part that reads
        // robolectric under this runner, the SDK level, and ends with the extra text; the same
        // subject is repeated in the mailto URI.
        assertTrue(subject, subject.startsWith("Cat feedback (v1.0, robolectric, SDK 35, ") && subject.endsWith("hi"))
        assertEquals("mailto:a@b.c?subject=$subject", mail.dataString)
    }

    @Test
    fun installedChecks() {
        assertFalse(IntentUtil.checkInstalled(context, "x.y"))
        // isExit gives null, not false, for a package that is not installed.
        assertNull(IntentUtil.isExit(context, "x.y"))
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "x.y" })
        assertTrue(IntentUtil.checkInstalled(context, "x.y"))
    }

    @Test
    fun googlePlayIntentsCarryReferrer() {
        // The referrer is utm_source= plus this app's package, URL-encoded inside the store URL.
        val referred = "$web&referrer=utm_source%3D${context.packageName}"
        // With nothing registered, the web intent carries no package.
        assertEquals(listOf(referred, null), IntentUtil.createToGooglePlayIntent(context, "x.y").let { listOf(it.dataString, it.`package`) })
        handle(view(market), "com.android.vending")
        handle(view(referred, "com.android.vending"), "com.android.vending")
        // With the Play Store registered both for market and for the referred web URL, the intent
        // is bound to its package.
        assertEquals("com.android.vending", IntentUtil.createToGooglePlayIntent(context, "x.y").`package`)
        val image = IntentUtil.createToGooglePlayIntent(context, "x.y", "https://cdn.example/a/x.png")
        // An image URL adds its last path segment as utm_content, encoded within the referrer; no
        // handler was registered for this longer URL, so the intent has no package.
        assertEquals(listOf("$referred%26utm_content%3Dx.png", null), listOf(image.dataString, image.`package`))
    }
}
