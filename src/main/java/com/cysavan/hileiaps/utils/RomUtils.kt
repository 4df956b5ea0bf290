package com.cysavan.hileiaps.utils

import android.app.AppOpsManager
import android.content.Context
import android.os.Process
import com.drasarex.keeplive.util.ManufacturerUtils

/** The phone maker's rules on starting screens from the background. */
object RomUtils {
    /** Xiaomi's app-op for "start in background". */
    private const val OP_BACKGROUND_START_ACTIVITY = 10021

    @JvmStatic
    fun isXiaoMi(): Boolean = ManufacturerUtils.isXiaoMi()

    @JvmStatic
    fun isVivo(): Boolean = ManufacturerUtils.isViVo()

    /** Only Xiaomi gates background starts by an app-op; elsewhere they are allowed. */
    @JvmStatic
    fun isBackgroundStartAllowed(context: Context): Boolean {
        if (!isXiaoMi()) return true
        return runCatching {
            val ops = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val method = AppOpsManager::class.java.getMethod(
                "checkOpNoThrow", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java
            )
            method.invoke(ops, OP_BACKGROUND_START_ACTIVITY, Process.myUid(), context.packageName) ==
                AppOpsManager.MODE_ALLOWED
        }.getOrDefault(true)
    }
}
