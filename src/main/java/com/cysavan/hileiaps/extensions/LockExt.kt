package com.cysavan.hileiaps.extensions

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiManager
import android.os.PowerManager

/** Holds the CPU awake: the held lock is kept, else a new partial wake lock is acquired. */
@SuppressLint("WakelockTimeout")
fun acquirePartialWakeLock(context: Context, lock: PowerManager.WakeLock?, tag: String): PowerManager.WakeLock? {
    if (lock?.isHeld == true) return lock
    val power = context.getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return null
    return power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag).apply {
        setReferenceCounted(false)
        acquire()
    }
}

/** Keeps wifi at full power: the held lock is kept, else a new one is acquired. */
@Suppress("DEPRECATION")
fun acquireFullHighWifiLock(context: Context, lock: WifiManager.WifiLock?, tag: String): WifiManager.WifiLock? {
    if (lock?.isHeld == true) return lock
    val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager ?: return null
    return wifi.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, tag).apply {
        setReferenceCounted(false)
        acquire()
    }
}

fun PowerManager.WakeLock.safeRelease() {
    if (isHeld) runCatching { release() }
}

fun WifiManager.WifiLock.safeRelease() {
    if (isHeld) runCatching { release() }
}

fun String.isValidHttpUrl(): Boolean = startsWith("http://", true) || startsWith("https://", true)
