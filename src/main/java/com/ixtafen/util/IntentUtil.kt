/*
 * Builds and launches intents that send the user to an app's store listing, check whether another
 * package is installed or launchable, and open a prefilled feedback email. gotoMarket tries three
 * targets in turn and starts the first one that resolves. The two createToGooglePlayIntent
 * overloads only build an https listing intent carrying a referrer, and leave starting it to the
 * caller. Every activity start here goes through the wrapper at the bottom, which logs and then
 * calls Context.startActivity. The object holds no state, so its methods can be called in any
 * order.
 */
package com.ixtafen.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.widget.Toast
import com.safedk.android.utils.Logger
import java.util.Locale

object IntentUtil {

    /**
     * Opens the store page: Play Store app first, then any market app, then the web page.
     */
    @JvmStatic
    fun gotoMarket(context: Context, pkgName: String) {
        var intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkgName"))
        // Pinning to the Play Store package makes this first attempt throw
        // ActivityNotFoundException when that app is missing, which triggers the unpinned retry
        // below.
        intent.setPackage("com.android.vending")
        // This flag is required when context is not an Activity, such as the application context;
        // without it startActivity throws.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent)
        } catch (e: ActivityNotFoundException) {
            // Same market: URI with no package set, so any installed app that handles the scheme
            // can open it.
            intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkgName"))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            try {
                safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent)
            } catch (e: ActivityNotFoundException) {
                intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$pkgName")
                )
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // This last attempt is not wrapped in a try, so if nothing handles the https URL
                // the ActivityNotFoundException reaches the caller.
                safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent)
            }
        }
    }

    /**
     * Returns the package's launch intent, or null when the package is absent or has no launcher
     * activity, so one call serves both as a presence check and as the intent to open the app.
     */
    @JvmStatic
    fun isExit(context: Context, packageName: String): Intent? {
        return context.packageManager.getLaunchIntentForPackage(packageName)

    }

    /**
     * @param packageName 需要检查的包名
     */
    @JvmStatic
    fun checkInstalled(context: Context, packageName: String): Boolean {
        return try {
            // GET_ACTIVITIES only shapes the returned info, which is discarded; reaching the next
            // line is what proves the package exists.
            context.packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Resolves the two string resource ids and delegates with msg left null.
     */
    @JvmStatic
    fun feedback(context: Context, email: Int, appName: Int, versionName: String) {
        feedback(context, context.getString(email), context.getString(appName), versionName)
    }

    @JvmStatic
    fun feedback(context: Context, email: String, appName: String, versionName: String, msg: String? = null) {
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.data = Uri.parse("mailto:$email")
        // Resolving mailto: first means a device with no mail app gets the toast below instead of
        // an ActivityNotFoundException.
        val handlers = context.packageManager.queryIntentActivities(emailIntent, 0)
        if (handlers.isNotEmpty()) {
            // The subject text is the format_feedback_info resource filled with app name, version,
            // device model, SDK level and a locale tag with country before language, such as
            // "US-en".
            val content = context.getString(
                    R.string.format_feedback_info,
                    appName,
                    versionName,
                    Build.MODEL,
                    Build.VERSION.SDK_INT,
                    Locale.getDefault().country + "-" + Locale.getDefault().language
            )

            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            if (msg != null) {
                // msg is appended directly after the device info, with no separator.
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "$content$msg")
                // The subject is set both as an extra and as a query in the mailto URI, so a
                // handler reading either one sees it.
                emailIntent.data = Uri.parse("mailto:$email?subject=$content$msg")
            } else {
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, content)
                emailIntent.data = Uri.parse("mailto:$email?subject=$content")
            }
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, emailIntent)
        } else {
            Toast.makeText(context, "No mailbox ", Toast.LENGTH_SHORT).show()
        }
    }

    @JvmStatic
    fun createToGooglePlayIntent(context: Context, packageName: String): Intent {
        // %3D encodes "="; for a caller package a.b this yields &referrer=utm_source%3Da.b, so the
        // store sees the referrer value utm_source=a.b.
        val referrer = "&referrer=utm_source%3D${context.packageName}"
        val marketIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=$packageName")
        )
        // Picks the first resolved activity whose package starts with "com.android"; the loop
        // stops at that match, and isMarket records that one was found.
        val list = context.packageManager.queryIntentActivities(marketIntent, 0)
        var storePackage = "com.android.vending"
        var isMarket = false
        if (list != null) {
            for (resolveInfo in list) {
                if (resolveInfo.activityInfo != null) {
                    if (resolveInfo.activityInfo.packageName != null) {
                        if (resolveInfo.activityInfo.packageName.startsWith("com.android")) {
                            isMarket = true
                            storePackage = resolveInfo.activityInfo.packageName
                            marketIntent.setPackage(resolveInfo.activityInfo.packageName)
                            break
                        }
                    }
                }
            }
        }

        var webIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$packageName$referrer")
        )
        // When a matching store package exists, the web URL is pinned to it; if that package
        // cannot handle https, the intent is rebuilt unpinned so a browser can open it. Either way
        // the returned intent opens the https listing, never the market: URI.
        if (isMarket) {
            webIntent.setPackage(storePackage)
            val webHandlers = context.packageManager.queryIntentActivities(webIntent, 0)
            if ((webHandlers == null) || webHandlers.isEmpty()) {
                webIntent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName$referrer")
                )
            }
        }

        return webIntent
    }
    @JvmStatic
    fun createToGooglePlayIntent(context: Context, packageName: String, imageUrl: String): Intent {
        val appPackageName = context.packageName
        // Takes the last non-empty path segment: "a/b/banner.png/" splits into [a, b, banner.png,
        // ""], the trailing empty entry is dropped, and banner.png is used. imageUrl must contain
        // some non-slash text, because an empty or slash-only string leaves path empty and the
        // index on the next line throws.
        val path =imageUrl.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val image = path[path.size-1]
        // %26 encodes "&", so utm_source and utm_content stay two fields inside the single
        // referrer value, for example utm_source=a.b&utm_content=banner.png.
        val referrer = "&referrer=utm_source%3D${appPackageName}%26utm_content%3D$image"
        val marketIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=$packageName")
        )
        val list = context.packageManager.queryIntentActivities(marketIntent, 0)
        var storePackage = "com.android.vending"
        var isMarket = false
        if (list != null) {
            for (resolveInfo in list) {
                if (resolveInfo.activityInfo != null) {
                    if (resolveInfo.activityInfo.packageName != null) {
                        if (resolveInfo.activityInfo.packageName.startsWith("com.android")) {
                            isMarket = true
                            storePackage = resolveInfo.activityInfo.packageName
                            marketIntent.setPackage(resolveInfo.activityInfo.packageName)
                            break
                        }
                    }
                }
            }
        }

        var webIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$packageName$referrer")
        )
        // Same store pinning and unpinned fallback as the overload above; only the referrer
        // differs.
        if (isMarket) {
            webIntent.setPackage(storePackage)
            val webHandlers = context.packageManager.queryIntentActivities(webIntent, 0)
            if ((webHandlers == null) || webHandlers.isEmpty()) {
                webIntent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName$referrer")
                )
            }
        }

        return webIntent
    }

    // Logs the call, then starts the activity; a null intent is ignored.
    @JvmStatic
    fun safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context: Context, intent: Intent?) {
        // The log is written before the null check, so a call with a null intent is still logged.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
        if (intent == null) {
            return
        }
        context.startActivity(intent)
    }
}
