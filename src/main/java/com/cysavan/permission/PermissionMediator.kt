package com.cysavan.permission

import android.Manifest
import android.os.Build
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.cysavan.permission.dialog.getAllSpecialPermissions
import com.cysavan.permission.request.PermissionBuilder
import java.util.LinkedHashSet

/**
 * Each constructor sets exactly one of activity and fragment. The !! calls below rely on this.
 */
class PermissionMediator {

    private var activity: FragmentActivity? = null
    private var fragment: Fragment? = null

    internal constructor(activity: FragmentActivity) {
        this.activity = activity
    }

    internal constructor(fragment: Fragment) {
        this.fragment = fragment
    }

    /**
     * Init PermissionBuilder with [permissions][List].
     * @param permissions The permission to be requested
     * @return PermissionBuilder Permission Build
     */
    fun permissions(permissions: List<String>): PermissionBuilder {
        // LinkedHashSet keeps the caller's order and drops duplicate permissions.
        val normalPermissionSet: MutableSet<String> = LinkedHashSet()
        val specialPermissionSet: MutableSet<String> = LinkedHashSet()
        val osVersion = Build.VERSION.SDK_INT

        val targetSdkVersion = if (activity != null) {
            activity!!.applicationInfo.targetSdkVersion
        } else {
            // requireContext throws if the fragment is not attached.
            fragment!!.requireContext().applicationInfo.targetSdkVersion
        }

        for (permission in permissions) {
            // Anything not listed as special is treated as a normal runtime permission.
            if (permission in getAllSpecialPermissions()) {
                specialPermissionSet.add(permission)
            } else {
                normalPermissionSet.add(permission)
            }
        }

        // Background location is requested as a normal runtime permission on Android 10,
        // and on Android 11 when targeting below API 30
        if (specialPermissionSet.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            // && binds tighter than ||, so this reads Q || (R && target < R). On Android 11 with
            // target 30 or higher, the permission stays special.
            if (osVersion == Build.VERSION_CODES.Q || osVersion == Build.VERSION_CODES.R && targetSdkVersion < Build.VERSION_CODES.R) {
                specialPermissionSet.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                normalPermissionSet.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            }
        }

        // Notification permission is a normal runtime permission on Android 13+ when targeting API 33+
        if (specialPermissionSet.contains(Manifest.permission.POST_NOTIFICATIONS)) {
            // On older OS versions or lower targets, the permission stays in the special set.
            if (osVersion >= Build.VERSION_CODES.TIRAMISU && targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                specialPermissionSet.remove(Manifest.permission.POST_NOTIFICATIONS)
                normalPermissionSet.add(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        return PermissionBuilder(
            activity, fragment, normalPermissionSet, specialPermissionSet
        )
    }

    /**
     * Init PermissionBuilder with [permissions][Array].
     * @param permissions The permission to be requested
     * @return PermissionBuilder Permission Build
     */

    fun permissions(vararg permissions: String): PermissionBuilder {
        // Duplicates and ordering are handled by the List overload.
        return permissions(permissions.toList())
    }
}
