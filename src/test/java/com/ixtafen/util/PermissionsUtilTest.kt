/*
 * Tests PermissionsUtil's camera permission flow on a started activity. checkCameraPermission asks
 * for the permission while it is denied and the user may still be asked, reports a lasting denial
 * when no rationale would be shown after a request, and reports granted once the permission is
 * held. handleRequestPermissionsResult maps a result back only for the request code it last used.
 * Each test relies on the order of its shadow changes.
 */
package com.ixtafen.util

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import com.ixtafen.util.PermissionsUtil.PERMISSIONS_CAMERA
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PermissionsUtilTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val camera = Manifest.permission.CAMERA

    @Test
    fun requestedThenPermanentlyDeniedThenGranted() {
        // First call: not granted, so a request goes out for the camera alone, with
        // PERMISSIONS_CAMERA as its request code.
        assertEquals(PermissionsUtil.PERMISSION_REQUEST, PermissionsUtil.checkCameraPermission(activity))
        assertEquals(PERMISSIONS_CAMERA, shadowOf(activity).lastRequestedPermission.requestCode)
        assertArrayEquals(arrayOf(camera), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(camera, true)
        // A rationale flag of true means the user can still be asked, so it requests again.
        assertEquals(PermissionsUtil.PERMISSION_REQUEST, PermissionsUtil.checkCameraPermission(activity))
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(camera, false)
        // The first call also had the flag false yet got REQUEST, so DENY here depends on a
        // request having been made before.
        assertEquals(PermissionsUtil.PERMISSION_DENY, PermissionsUtil.checkCameraPermission(activity))
        shadowOf(activity.application).grantPermissions(camera)
        assertEquals(PermissionsUtil.PERMISSION_GRANTED, PermissionsUtil.checkCameraPermission(activity))
    }

    @Test
    fun resultIsMatchedToTheLastRequest() {
        PermissionsUtil.checkCameraPermission(activity)
        val granted = intArrayOf(PackageManager.PERMISSION_GRANTED)
        assertEquals(PermissionsUtil.RESULT_GRANTED, PermissionsUtil.handleRequestPermissionsResult(PERMISSIONS_CAMERA, granted))
        // An empty result array, as when the dialog is dismissed, counts as denied by the user.
        assertEquals(PermissionsUtil.RESULT_DENY_BY_USER, PermissionsUtil.handleRequestPermissionsResult(PERMISSIONS_CAMERA, intArrayOf()))
        // A code other than the last requested one is reported as not requested here, even when
        // granted.
        assertEquals(PermissionsUtil.RESULT_NOT_REQUEST_HERE,
            PermissionsUtil.handleRequestPermissionsResult(PermissionsUtil.PERMISSIONS_READ_EXTERNAL_STORAGE, granted))
    }

    @Test
    fun appDetailSettingsOpenForThisPackage() {
        PermissionsUtil.getAppDetailSettingIntent(activity)
        val intent = shadowOf(activity).nextStartedActivity
        // The settings page opened is the app-details screen for this package.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.action)
        assertEquals("package:${activity.packageName}", intent.dataString)
    }
}
