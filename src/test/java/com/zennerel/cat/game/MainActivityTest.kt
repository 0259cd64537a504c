/*
 * Runs the app from App through MainActivity under Robolectric, with the game engine's calls read
 * from a text file named by the unity.calls property, and checks what the app answers and prints.
 * play writes the given lines, starts the activity, lets the main looper run and returns the
 * player's answers as line -> answer. Remote config is a JSON file named by a property and fetched
 * again on each change. Standard output is copied into a buffer so tests can search what each SDK
 * prints. After each test the properties, remote config and ad error switches are reset, as they
 * outlive a test in the JVM.
 */
package com.zennerel.cat.game

import android.content.Intent
import android.content.ComponentName
import android.content.IntentFilter
import android.os.Looper
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import com.adjust.sdk.Adjust
import com.applovin.sdk.AppLovinSdk
import com.ew.unity.android.NativeDataReader
import com.ew.unity.android.UnityAgent
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.ixtafen.quantum.mixcore.core.MixCoreRig
import com.ixtafen.shared_preferences.SharedPreferencesUtil
import com.ixtafen.shared_preferences.SpValue
import com.unity3d.player.UnityPlayer
import com.zennerel.cat.game.event.EventHelper
import com.zennerel.cat.game.policy.PolicyActivity
import com.zennerel.cat.game.policy.TermsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream
import java.io.PrintStream
import java.security.Permission
import java.time.Duration

/** The app from its start: App, then MainActivity, with the engine stand-in making the calls. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The real stdout is kept both to restore it after the test and to keep echoing output while
     * it is captured.
     */
    private val stdout = System.out
    private val printed = ByteArrayOutputStream()
    private lateinit var main: ActivityController<MainActivity>
    private val context get() = RuntimeEnvironment.getApplication() as App
    private val output get() = printed.toString()

    @Before
    fun captureOutputAndStartMixCoreAfresh() {
        // MixCore and the ad service's rewarded ad outlive an app start in one JVM.
        MixCoreRig.fresh()
        // Each byte goes to the real stdout and to printed, so output stays visible and can be
        // searched; autoflush is on.
        System.setOut(PrintStream(object : OutputStream() {
            override fun write(b: Int) = stdout.write(b).also { printed.write(b) }
        }, true))
    }

    @After
    fun reset() {
        System.setOut(stdout)
        // Cleared so a later play without lines does not replay this test's calls.
        System.clearProperty("unity.calls")
        // An empty config so values set by one test do not shape the next.
        remoteConfig("{}")
        AppLovinSdk.loadErrorCode = 0
        AppLovinSdk.displayErrorCode = 0
        AppLovinSdk.rewardAfterHidden = false
    }

    private fun remoteConfig(json: String) {
        // A new temp file for each change, deleted when the JVM exits; fetchAndActivate then loads
        // it.
        val file = File.createTempFile("remote", ".json").apply { writeText(json); deleteOnExit() }
        System.setProperty("firebase.remoteconfig.file", file.path)
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
    }

    /**
     * Runs main-looper tasks due within the given virtual time, 3 s by default, so posted and
     * delayed work has finished before answers are read.
     */
    private fun idle(millis: Long = 3000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Starts MainActivity with the engine playing lines; the answers, as "line -> answer". */
    private fun play(vararg lines: String): List<String> {
        val file = File.createTempFile("calls", ".txt").apply { writeText(lines.joinToString("\n")); deleteOnExit() }
        System.setProperty("unity.calls", file.path)
        // setup drives the activity through its start-up lifecycle, so the engine's lines run
        // against a resumed activity.
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        // The answers hold one leading entry before those for the given lines, which is why
        // several tests drop the first.
        return player().answers
    }

    /**
     * The content's first child holds the player at index 0 and the banner area at index 1.
     */
    private fun root() = main.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as FrameLayout
    private fun player() = root().getChildAt(0) as UnityPlayer
    /**
     * Splitting on the text gives one more piece than there are matches: two matches give three
     * pieces, so the count is 2.
     */
    private fun count(text: String) = output.split(text).size - 1
    /**
     * The last matching line is taken, so the latest event with that name is checked.
     */
    private fun line(start: String) = output.lines().last { it.startsWith(start) }

    @Test
    fun startInstallsTheParamRules() {
        remoteConfig("""{"bg_style": 2, "skin_type": 2}""")
        // With skin_type 2, call 1001 answers [2]; after config changes to 3, the same call still
        // answers 2, so the value was fixed when the app started.
        assertEquals(listOf("call 1005 -> [1]", "call 1001 -> [2]"), play("call 1005", "call 1001").drop(1))
        remoteConfig("""{"bg_style": 2, "skin_type": 3}""")
        assertEquals(2, NativeDataReader(UnityAgent.getInstance().unityCallReturn(1001, null)).readInt(0))
    }

    @Test
    fun mainScreenHostsPlayerAndBannerAndSetsDefaultParams() {
        SharedPreferencesUtil.setSharePreferValue(context, "skin", "custom_skin")
        play("onEvent 8 opened")
        // The event carries the default params: area_id play and the skin stored before launch.
        assertTrue(line("SDKAgent onEvent opened").run { contains("area_id=play") && contains("skin=custom_skin") })
        // Two children: the player and the banner area.
        assertEquals(2, root().childCount)
        main.pause()
        // Adjust's onPause must be printed after the player's pause.
        assertTrue(output.substringAfterLast("UnityPlayer pause").contains("Adjust onPause"))
    }

    @Test
    fun numberedCallsAnswerFromConfig() {
        remoteConfig("""{"level_cap": "40"}""")
        val answers = play("call 1000 level_cap", "call 1001", "call 1005", "call 1004", "call 1234 7")
        // call 1000 with a key answers [2, value] from remote config; 1001 and 1005 answer [1]
        // with no config; 1004 with no argument and the unknown 1234 answer null.
        assertEquals(listOf("call 1000 level_cap -> [2, \"40\"]", "call 1001 -> [1]", "call 1005 -> [1]",
            "call 1004 -> null", "call 1234 7 -> null"), answers.drop(1))
    }

    @Test
    fun skinNumbersMapToSkinNames() {
        play("call 1004 1", "onEvent 8 a", "call 1004 2", "onEvent 8 b", "call 1004 3", "onEvent 8 c", "call 1004 4", "onEvent 8 d")
        // Skin 4 maps to the same name as 3, and each event carries the skin set just before it.
        for ((event, skin) in listOf("a" to "gaoguai", "b" to "3d", "c" to "wenxin", "d" to "wenxin")) {
            assertTrue(skin, line("SDKAgent onEvent $event ").contains("skin=$skin"))
        }
        // The last skin is kept for the next launch and set as a user property.
        assertEquals("wenxin", SharedPreferencesUtil.getSharePreferValue(context, "skin", ""))
        assertTrue(output.contains("SDKAgent setUserProperty skin=wenxin"))
    }

    @Test
    fun privacyDialogShowsUntilAccepted() {
        val answers = play("tap ew_policy_accept", "unityStarted")
        assertTrue(answers.contains("tap ew_policy_accept -> clicked"))
        // The privacy popup is reported once: after the accept tap, the later unityStarted does
        // not show it again.
        assertEquals(1, count("popup_window"))
    }

    @Test
    fun disagreeingWithThePrivacyPolicyEndsTheApp() {
        // Exit throws instead of ending the JVM, and the player records the exception as the
        // answer; every other permission check is allowed so the test keeps running.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) {
                throw SecurityException("exit $status")
            }
        })
        try {
            // Status 0 shows the disagree tap asks for a normal exit.
            assertTrue(play("tap ew_policy_disagree").contains("tap ew_policy_disagree -> java.lang.SecurityException: exit 0"))
        } finally {
            System.setSecurityManager(null)
        }
        // The activity is finishing as well, so it is closed before the exit attempt.
        assertTrue(main.get().isFinishing)
    }

    @Test
    fun agreementsAndPolicyLinksOpenTheirScreens() {
        play("agreement 1", "agreement 2", "agreement 3")
        val started = shadowOf(main.get())
        // Robolectric hands the started activities back last first.
        assertEquals(PolicyActivity::class.java.name, started.nextStartedActivity.component?.className)
        // Only two of the three agreement calls start a screen, so the third yields nothing more.
        assertEquals(TermsActivity::class.java.name, started.nextStartedActivity.component?.className)
        assertNull(started.nextStartedActivity)
        val text = ShadowDialog.getLatestDialog().findViewById<TextView>(com.ixtafen.policy.R.id.ew_policy_private_policy_msg)
        val links = (text.text as Spanned).getSpans(0, text.text.length, URLSpan::class.java)
        // Clicking the terms link in the privacy dialog's text starts an intent that resolves to
        // TermsActivity.
        links.first { it.url.endsWith("/terms") }.onClick(text)
        val intent = shadowOf(main.get()).nextStartedActivity
        assertEquals(TermsActivity::class.java.name, context.packageManager.resolveActivity(intent, 0)?.activityInfo?.name)

        val terms = Robolectric.buildActivity(TermsActivity::class.java).setup().get()
        idle(500)
        // The terms screen loads its page into a WebView as data with a base URL; half a second of
        // idling lets that load run.
        val page = shadowOf(terms.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView).lastLoadDataWithBaseURL.data
        assertTrue(page.contains("Terms of Service") && page.contains("Acme Studio"))
    }

    @Test
    fun bannerShowsMeasuresAndHidesKeepingItsSpace() {
        val answers = play("wait 500", "showBanner", "wait 500", "getBannerHeight false", "getBannerHeight true")
        val banner = root().getChildAt(1) as FrameLayout
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals(1, banner.childCount)
        // Index 4 answers getBannerHeight false with pixels, after the leading entry and the three
        // lines before it; index 5 answers true with the same height as a fraction of the screen
        // height.
        val px = answers[4].substringAfter("-> ").toFloat()
        assertTrue(px > 0)
        assertEquals(px / main.get().resources.displayMetrics.heightPixels, answers[5].substringAfter("-> ").toFloat(), 1e-6f)
        UnityAgent.getInstance().hideBanner(null)
        // INVISIBLE, not GONE, keeps the banner's space in the layout.
        assertEquals(View.INVISIBLE, banner.visibility)
    }

    @Test
    fun interstitialShowsOnceLoadedAndIsCounted() {
        assertTrue(play("wait 500", "hasInterstitial", "showInterstitial").contains("hasInterstitial -> true"))
        assertTrue(output.contains("MaxInterstitialAd showAd"))
        // The shown interstitial is counted in stored preferences, starting from 0.
        assertEquals(1, SpValue(context, "interstitial_count", 0).value)
    }

    @Test
    fun rewardedVideoAnswersZeroOnRewardAndSetsTheAdId() {
        val answers = play("wait 500", "hasIncentiveVideo", "showIncentiveVideo lvl_5")
        // A granted reward answers code 0 with its message; the ad_show event carries the ad id
        // passed to the show.
        assertEquals(listOf("hasIncentiveVideo -> true", "showIncentiveVideo lvl_5 -> [0, \"Ads Reward, Code: 0\"]"), answers.takeLast(2))
        assertTrue(line("SDKAgent onEvent ad_show").contains("ad_id=lvl_5"))
        assertTrue(output.contains("ad_coin {"))
    }

    @Test
    fun rewardedVideoAnswersOneWithoutReward() {
        // Within a test MixCore keeps its rewarded ad: a first show takes a ready one, or answers no ad and loads one.
        val twice = arrayOf("showIncentiveVideo", "wait 500", "showIncentiveVideo")
        AppLovinSdk.loadErrorCode = 204
        // With load error 204 neither show finds an ad, so the answer is code 1, No Ads.
        assertEquals("showIncentiveVideo -> [1, \"No Ads.\"]", play(*twice).last())
        AppLovinSdk.loadErrorCode = 0
        AppLovinSdk.displayErrorCode = 1
        // A display error gives code 1 with an Ads Error message holding its own code.
        assertTrue(play(*twice).contains("showIncentiveVideo -> [1, \"Ads Error, Code: 3\"]"))
        AppLovinSdk.displayErrorCode = 0
        AppLovinSdk.rewardAfterHidden = true
        // An ad hidden before its reward counts as closed, again code 1.
        assertTrue(play(*twice).contains("showIncentiveVideo -> [1, \"Ads Close, Code: 1\"]"))
    }

    @Test
    fun rewardCountsPersistAndSendTheirAdjustMilestones() {
        // Starting the stored count at 6 means the next rewards are numbers 7 and 8.
        SpValue(context, "video_count", 0).value = 6
        val calls = Adjust.calls.size
        play("showIncentiveVideo", "wait 500", "showIncentiveVideo", "wait 500", "showIncentiveVideo")
        // The token is the third word of each printed trackEvent line.
        val tokens = Adjust.calls.drop(calls).filter { it.startsWith("Adjust trackEvent") }.map { it.split(" ")[2] }
        // 7 sends only the general event, 8 also its milestone.
        assertEquals(listOf("yjjg5q", "yjjg5q", "4mj6yx"), tokens.filterNot { it == "fe3uvq" || it == "gwavkz" }.take(3))
        // At least 8: the first two rewards bring it to 8, and the third may add one more.
        assertTrue(SpValue(context, "video_count", 0).value >= 8)
    }

    @Test
    fun unityEventsGoToThePlatformOfTheirNumber() {
        // Each event's type number picks its platform: 1 Adjust with a token, 2 Firebase with
        // params, 4 Umeng, 8 SDKAgent with params.
        play("onEvent 1 tok1", "onEvent 2 fb_e k=v", "onEvent 4 um_e", "onEvent 8 yf_e k=v", "onEvent 3 both")
        assertTrue(output.contains("Adjust trackEvent tok1 {}"))
        assertTrue(output.contains("FirebaseAnalytics logEvent fb_e {") && output.contains("k=v"))
        assertTrue(output.contains("Umeng onEvent") && output.contains("um_e"))
        assertTrue(line("SDKAgent onEvent yf_e").contains("k=v"))
        // The event sent with type 3 has its name printed exactly once in all output.
        assertEquals(1, count("both"))
    }

    @Test
    fun feedbackMailsOrToastsWithoutAMailApp() {
        play("feedback")
        // Without a mail app nothing starts and a toast is shown.
        assertNull(shadowOf(main.get()).nextStartedActivity)
        assertTrue(ShadowToast.getTextOfLatestToast() != null)
        val mail = ComponentName("mail", "mail.Mail")
        shadowOf(context.packageManager).apply {
            addActivityIfNotPresent(mail)
            addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SENDTO).apply { addDataScheme("mailto") })
        }
        UnityAgent.getInstance().feedback(null)
        // With a mailto activity registered, the feedback mail starts with the app's name and
        // version in its subject.
        assertTrue(shadowOf(main.get()).nextStartedActivity.getStringExtra(Intent.EXTRA_SUBJECT)!!.startsWith("Cat Game feedback (v1.0"))
    }

    @Test
    fun rateOpensTheStorePage() {
        play("rate")
        // Rating opens the market details URL for this app's package.
        assertEquals("market://details?id=com.zennerel.cat.game", shadowOf(main.get()).nextStartedActivity.dataString)
    }

    @Test
    fun eventHelperCallsLogTheirEvents() {
        play()
        EventHelper.onScreenEvent(context, 5, "home")
        // An ad_call with id shop sets the ad id that later events carry, as the engine event at
        // the end checks.
        EventHelper.onAdDisplayEvent(context, "shop", EventHelper.AdDisplay.BTN_CLICK)
        EventHelper.onAppOpenEvent(context, 3)
        EventHelper.onPurchaseDisplay(context, "shop", EventHelper.PurchaseDisplay.PURCHASE_BTN)
        EventHelper.onLaunchPurchase(context, "sku1", EventHelper.LaunchPurchase.PURCHASE_SUCCESS)
        for (event in listOf("screen {", "ad_call {ad_id=shop", "ad_display {", "app_open {", "purchase_display {", "launch_purchase {")) {
            assertTrue(event, output.contains(event))
        }
        UnityAgent.getInstance().onEvent(8, "after_click")
        assertTrue(line("SDKAgent onEvent after_click").contains("ad_id=shop"))
    }

    @Test
    fun engineCallsReachTheProxiesWithTheCurrentActivity() {
        play()
        // The agent holds the current activity while it lives.
        assertEquals(main.get(), UnityAgent.getInstance().activity)
        var thread: Thread? = null
        // A block posted from a worker thread runs on the main looper's thread once the looper is
        // idled.
        Thread { UnityAgent.postMainThread { thread = Thread.currentThread() } }.apply { start(); join() }
        idle(10)
        assertEquals(Looper.getMainLooper().thread, thread)
        main.pause().stop().destroy()
        // Destroying the activity clears the agent's activity and removes its banner.
        assertNull(UnityAgent.getInstance().activity)
        assertFalse(UnityAgent.getInstance().hasBanner())
    }
}
