package com.cysavan.publiclib.utils.permissions

import android.content.pm.PackageManager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.cysavan.publiclib.utils.permissions.callbacks.FailCallback
import com.cysavan.publiclib.utils.permissions.callbacks.SuccessCallback

/**
 * One runtime-permission request: a [RequestPermissionFragment] is added to the activity (or the
 * fragment's child manager), asks for the permissions and reports success when every one is granted.
 */
class InlinePermissionResult private constructor(private val fragmentManager: FragmentManager) {

    private var successCallback: SuccessCallback? = null
    private var failCallback: FailCallback? = null

    constructor(activity: FragmentActivity) : this(activity.supportFragmentManager)

    constructor(fragment: Fragment) : this(fragment.childFragmentManager)

    fun onSuccess(callback: SuccessCallback): InlinePermissionResult {
        successCallback = callback
        return this
    }

    fun onFail(callback: FailCallback): InlinePermissionResult {
        failCallback = callback
        return this
    }

    fun requestPermissions(vararg permissions: String) {
        val fragment = RequestPermissionFragment.newInstance(*permissions)
            .setListener(object : RequestPermissionFragment.RequestPermissionsListener {
                override fun onRequestPermissions(
                    requestCode: Int,
                    permissions: Array<out String>,
                    grantResults: IntArray
                ) {
                    if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                        successCallback?.onSuccess()
                    } else {
                        failCallback?.onFailed()
                    }
                }
            })
        fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss()
    }

    private companion object {
        const val TAG = "InlinePermissionResult"
    }
}
