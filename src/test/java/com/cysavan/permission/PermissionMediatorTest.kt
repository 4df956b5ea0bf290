/*
 * Drives PermissionKit against a FragmentActivity under Robolectric and answers the system
 * permission request by hand through answer. Each test then checks the request callback's triple:
 * whether all were granted, the granted list and the denied list. One test grants everything. The
 * other denies a permission marked as needing a rationale, so the onExplainRequestReason hook
 * shows its dialog, and pressing that dialog's negative button ends the request.
 */
package com.cysavan.permission

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class PermissionMediatorTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Kotlin runs initialisers in declaration order, so the provider is set up before the activity
     * property below is built.
     */
    init {
        // as the system does with the manifest's provider when the app starts
        Robolectric.setupContentProvider(PermissionInitProvider::class.java, "com.cysavan.miriren.permission-init")
    }

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    /**
     * Stays null until the request callback fires.
     */
    private var result: Triple<Boolean, List<String>, List<String>>? = null

    /** The user's answer to the system's permission dialog. */
    private fun answer(vararg granted: String) {
        // The last request the kit made on the activity gives the request code and the permissions
        // asked for.
        val asked = shadowOf(activity).lastRequestedPermission
        // Granting in the shadow app makes later permission checks agree with the answer given
        // below.
        shadowOf(app).grantPermissions(*granted)
        // Each requested permission becomes GRANTED if listed in granted and DENIED otherwise, in
        // request order.
        val results = asked.requestedPermissions.map { if (it in granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results.toIntArray())
        // Runs any follow-up the kit posted to the main looper, so result is set before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun grantedPermissionReachesTheCallbackAsGranted() {
        PermissionKit.init(activity).permissions(CAMERA).request { all, granted, denied -> result = Triple(all, granted, denied) }
        answer(CAMERA)
        assertEquals(Triple(true, listOf(CAMERA), emptyList<String>()), result)
    }

    @Test
    fun deniedPermissionIsExplainedThenEndsInTheDeniedList() {
        // The rationale flag makes a denied RECORD_AUDIO something the kit explains rather than
        // drops at once.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true)
        val explained = mutableListOf<Pair<List<String>, Boolean>>()
        PermissionKit.init(activity).permissions(CAMERA, RECORD_AUDIO)
            .onExplainRequestReason { scope, deniedList, beforeRequest ->
                explained += deniedList.toList() to beforeRequest
                scope.showRequestReasonDialog(deniedList, "needed for calls", "OK", "Cancel")
            }
            .request { all, granted, denied -> result = Triple(all, granted, denied) }
        answer(CAMERA)
        // The hook ran once, after the request (beforeRequest false), with only the denied
        // RECORD_AUDIO.
        assertEquals(listOf(listOf(RECORD_AUDIO) to false), explained)

        // Cancelling the reason dialog finishes the request: CAMERA granted, RECORD_AUDIO denied,
        // all false.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Triple(false, listOf(CAMERA), listOf(RECORD_AUDIO)), result)
    }
}
