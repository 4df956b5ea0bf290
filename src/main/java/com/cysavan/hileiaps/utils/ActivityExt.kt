/*
 * Holds one Activity helper. It checks the app's battery-optimisation exemption through
 * PowerManager and, only when the exemption is missing, launches the system request for this
 * package.
 */
package com.cysavan.hileiaps.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings

object ActivityExt {
    /** Asks the user to exempt the app from battery optimisation (doze) when it isn't yet. */
    @SuppressLint("BatteryLife")
    @JvmStatic
    fun addDozeWhite(activity: Activity) {
        val power = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
        if (power.isIgnoringBatteryOptimizations(activity.packageName)) return
        // A device with no screen for this action throws on startActivity; runCatching swallows
        // it, so nothing happens.
        runCatching {
            activity.startActivity(
                Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                    .setData(Uri.parse("package:" + activity.packageName))
            )
        }
    }
}
