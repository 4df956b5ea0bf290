package com.cysavan.permission.dialog

import android.Manifest

/**
 * Permissions that are not granted through the runtime request dialog but on a settings screen
 * of their own, or after other permissions. PermissionMediator moves some of them back to the
 * runtime ones, depending on the OS version and the target SDK.
 */
fun getAllSpecialPermissions(): Set<String> = setOf(
    Manifest.permission.SYSTEM_ALERT_WINDOW,
    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
    Manifest.permission.POST_NOTIFICATIONS,
)
