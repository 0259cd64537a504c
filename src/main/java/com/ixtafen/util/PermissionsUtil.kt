/*
 * Checks and requests Android runtime permissions for an Activity and classifies the results. The
 * granted* methods only query the current state. The check* methods go through checkPermission,
 * which may show the system dialog, marks the permission's tag in shared preferences and stores
 * the request code in lastPermissionCode. The Activity's result callback must then pass its data
 * to handleRequestPermissionsResult, which recognises only that last stored code.
 */
package com.ixtafen.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.ixtafen.shared_preferences.SharedPreferencesUtil
import com.safedk.android.utils.Logger

@Suppress("unused")
object PermissionsUtil {
    /**
     * Returned by checkPermission: already granted, dialog just shown, or refused without showing
     * a dialog.
     */
    const val PERMISSION_GRANTED = 0
    const val PERMISSION_REQUEST = 1
    const val PERMISSION_DENY = 2

    const val RESULT_NOT_REQUEST_HERE = 0
    const val RESULT_GRANTED = 1
    const val RESULT_DENY_BY_USER = 2
    const val RESULT_DENY = PERMISSION_DENY + 1

    /**
     * Written by checkPermission and read by handleRequestPermissionsResult; each new request
     * overwrites it, so only one outstanding request is tracked at a time.
     */
    @JvmStatic
    var lastPermissionCode: Int = PERMISSIONS_READ_EXTERNAL_STORAGE

    const val PERMISSIONS_READ_EXTERNAL_STORAGE = 261
    const val PERMISSIONS_CAMERA = 748
    const val PERMISSIONS_ACCESS_MEDIA_LOCATION = 608
    const val PERMISSIONS_WRITE_EXTERNAL_STORAGE = 609

    @JvmStatic
    fun  getAppDetailSettingIntent(context: Context) {
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        intent.data = Uri.fromParts("package", context.packageName, null)
        startActivitySafely(context, intent)
    }

    @JvmStatic
    fun grantedWritePermission(activity: Activity): Boolean {
        // Before Q the storage write permission is checked; from Q on, ACCESS_MEDIA_LOCATION is
        // checked instead.
        return grantedPermission(activity,
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            } else {
                android.Manifest.permission.ACCESS_MEDIA_LOCATION
            }
        )
    }

    @JvmStatic
    fun grantedReadPermission(activity: Activity): Boolean {
        return grantedPermission(activity,
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            } else {
                android.Manifest.permission.READ_EXTERNAL_STORAGE
            }
        )
    }

    @JvmStatic
    fun grantedMediaPermission(activity: Activity): Boolean {
        return grantedPermission(activity,
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            } else {
                android.Manifest.permission.ACCESS_MEDIA_LOCATION
            }
        )
    }

    @JvmStatic
    fun grantedCameraPermission(activity: Activity): Boolean {
        return grantedPermission(activity, android.Manifest.permission.CAMERA)
    }

    @JvmStatic
    fun grantedPermission(activity: Activity, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    fun checkWritePermission(activity: Activity): Int {
        return checkPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSIONS_WRITE_EXTERNAL_STORAGE, "permission_write_storage")
    }

    @JvmStatic
    fun checkReadPermission(activity: Activity): Int {
        // Below Q this delegates to checkWritePermission, so the result arrives under
        // PERMISSIONS_WRITE_EXTERNAL_STORAGE rather than the read code.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            checkWritePermission(activity)
        } else checkPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE, PERMISSIONS_READ_EXTERNAL_STORAGE, "permission_external_storage")
    }

    @JvmStatic
    fun checkMediaPermission(activity: Activity): Int {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            checkWritePermission(activity)
        } else checkPermission(activity, android.Manifest.permission.ACCESS_MEDIA_LOCATION, PERMISSIONS_ACCESS_MEDIA_LOCATION, "permission_media_location")
    }

    @JvmStatic
    fun checkCameraPermission(activity: Activity): Int {
        return checkPermission(activity, android.Manifest.permission.CAMERA, PERMISSIONS_CAMERA, "permission_camera")
    }

    @JvmStatic
    fun checkPermission(activity: Activity, permission: String, permissionCode: Int, permissionTag: String? = null): Int {
        // With no tag given, the permission string itself keys the preference flag.
        val tag = permissionTag ?: permission
        return if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            PERMISSION_GRANTED
        } else {
            // The flag is set only after an earlier request. A set flag with no rationale means
            // the user chose "don't ask again", so PERMISSION_DENY is returned without a dialog. A
            // first call (flag false) or a plain earlier refusal (rationale true) requests again.
            if (SharedPreferencesUtil.getSharePreferValue(activity, tag, false) &&
                !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
            ) {
                PERMISSION_DENY
            } else {
                // Written before requesting so that the next call can tell a repeated request from
                // a first one.
                SharedPreferencesUtil.setSharePreferValue(activity, tag, true)
                ActivityCompat.requestPermissions(activity, arrayOf(permission), permissionCode)
                lastPermissionCode = permissionCode
                PERMISSION_REQUEST
            }
        }
    }

    @JvmStatic
    fun handleRequestPermissionsResult(requestCode: Int, grantResults: IntArray): Int {
        // Codes other than the last requested one return RESULT_NOT_REQUEST_HERE, so the caller
        // can route them elsewhere.
        return if(requestCode != lastPermissionCode) RESULT_NOT_REQUEST_HERE
        else {
            // checkPermission requests one permission at a time, so only grantResults[0] matters;
            // an empty array, as from an interrupted request, counts as a user denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) RESULT_GRANTED
            else RESULT_DENY_BY_USER
        }
    }

    private fun startActivitySafely(context: Context, intent: Intent?) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
        // A null intent is ignored.
        if (intent != null) {
            context.startActivity(intent)

        }
    }
}
