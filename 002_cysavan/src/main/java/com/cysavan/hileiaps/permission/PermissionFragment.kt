/*
 * Runs a permission request from a headless fragment and reports the result through a callback.
 * The companion keeps the listener in a static slot and adds the fragment. Once attached,
 * onActivityCreated passes the fragment to PermissionUtils. The matching activity result then
 * rechecks the permission, delivers it once, clears the slot and removes the fragment.
 */
package com.cysavan.hileiaps.permission

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.cysavan.hileiaps.floatview.interfaces.OnPermissionResult
import com.cysavan.publiclib.utils.logger.Logger

class PermissionFragment : Fragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        PermissionUtils.requestPermission(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 199: request code used by PermissionUtils for the permission screen
        if (requestCode == 199) {
            Handler(Looper.getMainLooper()).postDelayed({
                // If the fragment has lost its activity by then, the block returns early, so no
                // result is delivered and the fragment stays attached.
                val check = PermissionUtils.checkPermission(activity?:return@postDelayed)
                Logger.i("PermissionFragment onActivityResult: $check")
                onPermissionResult?.permissionResult(check)
                onPermissionResult = null
                fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            }, 500)
        }
    }

    companion object {
        /**
         * There is one slot for all requests, so a second call made before a result arrives
         * replaces the first listener.
         */
        private var onPermissionResult: OnPermissionResult? = null
        fun requestPermission(
            activity: Activity,
            onPermissionResult: OnPermissionResult
        ) {
            this@Companion.onPermissionResult = onPermissionResult
            val fragment = PermissionFragment()
            activity.fragmentManager.beginTransaction()
                .add(fragment, activity.localClassName)
                .commitAllowingStateLoss()
        }
    }
}
