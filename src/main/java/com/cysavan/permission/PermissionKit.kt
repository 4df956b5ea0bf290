package com.cysavan.permission

import androidx.fragment.app.FragmentActivity

/**
 * Entry point of the permission requests: `PermissionKit.init(activity).permissions(...)...request(callback)`.
 */
object PermissionKit {

    @JvmStatic
    fun init(activity: FragmentActivity): PermissionMediator = PermissionMediator(activity)
}
