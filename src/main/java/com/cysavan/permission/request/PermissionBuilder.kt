package com.cysavan.permission.request

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.cysavan.permission.callback.ExplainReasonCallbackWithBeforeParam
import com.cysavan.permission.callback.ForwardToSettingsCallback
import com.cysavan.permission.callback.RequestCallback
import com.cysavan.permission.util.PermissionCoreUtils

/**
 * Collects the callbacks of one request, then runs it as a chain of tasks through an invisible
 * fragment: runtime permissions first, then the special ones. Denied permissions that can be asked
 * again go to the explain-reason callback, the others to the forward-to-settings callback; at the
 * end the request callback gets the granted and the denied lists.
 */
class PermissionBuilder internal constructor(
    activity: FragmentActivity?,
    private val fragment: Fragment?,
    internal val normalPermissions: Set<String>,
    internal val specialPermissions: Set<String>,
) {
    internal val activity: FragmentActivity = activity ?: fragment!!.requireActivity()
    internal var explainBeforeRequest = false
    internal var explainReasonCallback: ExplainReasonCallbackWithBeforeParam? = null
    internal var forwardToSettingsCallback: ForwardToSettingsCallback? = null
    private var requestCallback: RequestCallback? = null

    private val fragmentManager: FragmentManager
        get() = fragment?.childFragmentManager ?: activity.supportFragmentManager

    /** The explain-reason callback is called once before the system is asked, with beforeRequest true. */
    fun explainReasonBeforeRequest() = apply { explainBeforeRequest = true }

    fun onExplainRequestReason(callback: ExplainReasonCallbackWithBeforeParam?) = apply { explainReasonCallback = callback }

    fun onForwardToSettings(callback: ForwardToSettingsCallback?) = apply { forwardToSettingsCallback = callback }

    fun request(callback: RequestCallback?) {
        requestCallback = callback
        val tasks = listOf(
            RequestNormalPermissions(this), RequestBackgroundLocationPermission(this),
            RequestSystemAlertWindowPermission(this), RequestNotificationPermission(this)
        )
        tasks.zipWithNext { task, next -> task.next = next }
        tasks[0].request()
    }

    internal fun invisibleFragment(): InvisibleFragment =
        fragmentManager.findFragmentByTag(TAG) as? InvisibleFragment
            ?: InvisibleFragment().also { fragmentManager.beginTransaction().add(it, TAG).commitNowAllowingStateLoss() }

    /** A dialog whose negative button, if any, ends the task. */
    internal fun showDialog(task: ChainTask, message: String, positiveText: String, negativeText: String?, onPositive: () -> Unit) {
        val builder = AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
            .setPositiveButton(positiveText) { _, _ -> onPositive() }
        if (negativeText != null) builder.setNegativeButton(negativeText) { _, _ -> task.finish() }
        builder.show()
    }

    /** Opens the app's settings page, then asks again for what the user may have granted there. */
    internal fun forwardToSettings(task: ChainTask, permissions: List<String>) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        invisibleFragment().openSettings(intent) { task.requestAgain(permissions) }
    }

    internal fun endRequest() {
        fragmentManager.findFragmentByTag(TAG)?.let { fragmentManager.beginTransaction().remove(it).commitNowAllowingStateLoss() }
        val (granted, denied) = (normalPermissions + specialPermissions).partition(PermissionCoreUtils::isGranted)
        requestCallback?.onResult(denied.isEmpty(), granted.toMutableList(), denied.toMutableList())
    }

    private companion object {
        const val TAG = "InvisibleFragment"
    }
}
