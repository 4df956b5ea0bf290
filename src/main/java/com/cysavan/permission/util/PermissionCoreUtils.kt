package com.cysavan.permission.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

/**
 * Holds the application context, set by PermissionInitProvider at start, and tells whether a
 * permission is granted, the special ones included.
 */
object PermissionCoreUtils {

    private lateinit var context: Context

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }

    @JvmStatic
    fun isGranted(permission: String): Boolean {
        val sdk = Build.VERSION.SDK_INT
        return when (permission) {
            Manifest.permission.SYSTEM_ALERT_WINDOW ->
                sdk < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)
            // Below Android 13, or for a lower target, notifications are switched on in settings
            Manifest.permission.POST_NOTIFICATIONS ->
                if (sdk >= Build.VERSION_CODES.TIRAMISU && context.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                    runtimeGranted(permission)
                } else {
                    NotificationManagerCompat.from(context).areNotificationsEnabled()
                }
            // Before Android 10 the foreground location permission covers the background too
            Manifest.permission.ACCESS_BACKGROUND_LOCATION ->
                if (sdk < Build.VERSION_CODES.Q) {
                    runtimeGranted(Manifest.permission.ACCESS_FINE_LOCATION) || runtimeGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
                } else {
                    runtimeGranted(permission)
                }
            else -> runtimeGranted(permission)
        }
    }

    private fun runtimeGranted(permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
