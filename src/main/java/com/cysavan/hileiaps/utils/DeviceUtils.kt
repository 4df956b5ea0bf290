/*
 * Builds a Device snapshot in one getDevice call. It reads Build constants, memory from
 * ActivityManager, data-partition space from StatFs, the sticky battery broadcast and the active
 * network. Every call reads fresh values; nothing is kept between calls.
 */
package com.cysavan.hileiaps.utils

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import com.cysavan.hileiaps.manager.data.Device
import com.cysavan.publiclib.utils.LeiaBoxUtils
import java.util.Locale
import java.util.TimeZone

/** The device facts that the keep-alive loop uploads. */
object DeviceUtils {
    /**
     * The API level of the running OS, not of the SDK build.
     */
    @JvmStatic
    val sdkInfoVersion: Int
        get() = Build.VERSION.SDK_INT

    @JvmStatic
    fun getDevice(): Device {
        val context = LeiaBoxUtils.getContext()
        val memory = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memory)
        val stat = StatFs(Environment.getDataDirectory().path)
        // With a null receiver, this returns the last sticky battery broadcast without registering
        // anything, or null if there is none.
        val battery = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // Without a battery intent, level -1, scale 100 and status -1 are used, which leads to a
        // battery level of 0 and charging false.
        val level = battery?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = battery?.getIntExtra(BatteryManager.EXTRA_SCALE, 100) ?: 100
        val status = battery?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        // Null when the package lookup fails, and appVersion then becomes an empty string.
        val packageInfo = runCatching { context.packageManager.getPackageInfo(context.packageName, 0) }.getOrNull()
        // The battery level is a percentage: level 45 of scale 50 gives 90, while an unknown level
        // or a zero scale gives 0. The temperature is in tenths of a degree, so 312 becomes 31.2.
        // usableMemory is free memory minus the low-memory threshold and can be negative. Full
        // charge also counts as charging.
        return Device(
            name = Build.DEVICE,
            manufacturer = Build.MANUFACTURER,
            brand = Build.BRAND,
            family = Build.MODEL.split(" ").first(),
            model = Build.MODEL,
            modelId = Build.ID,
            batteryLevel = if (level < 0 || scale <= 0) 0 else level * 100 / scale,
            charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL,
            online = connectionType(context) != "none",
            simulator = Build.FINGERPRINT.contains("generic") || Build.FINGERPRINT.contains("robolectric"),
            memorySize = memory.totalMem,
            freeMemory = memory.availMem,
            usableMemory = memory.availMem - memory.threshold,
            lowMemory = memory.lowMemory,
            storageSize = stat.totalBytes,
            freeStorage = stat.availableBytes,
            timezone = TimeZone.getDefault().id,
            packageName = context.packageName,
            applicationName = context.applicationInfo.loadLabel(context.packageManager).toString(),
            id = Build.ID,
            language = Locale.getDefault().language,
            locale = Locale.getDefault().toString(),
            connectionType = connectionType(context),
            batteryTemperature = (battery?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) ?: 0) / 10f,
            appVersion = packageInfo?.versionName ?: ""
        )
    }

    private fun connectionType(context: Context): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or no capabilities for it, gives "none", which also makes online
        // false.
        val caps = manager.getNetworkCapabilities(manager.activeNetwork) ?: return "none"
        // Checks run in order, so a network with both Wi-Fi and cellular transports reports
        // "wifi".
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
    }
}
