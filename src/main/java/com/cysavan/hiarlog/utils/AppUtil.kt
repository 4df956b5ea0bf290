/*
 * Shared helpers: logcat output only in debug mode, Gson conversion between maps and JSON text,
 * and the host app's version from its package info.
 */
package com.cysavan.hiarlog.utils

import android.content.Context
import android.util.Log
import com.cysavan.hiarlog.HiARLog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object AppUtil {

    private const val TAG = "HiARLog"
    private val gson = Gson()

    fun printLog(message: String) {
        if (HiARLog.instance.isDebug()) Log.d(TAG, message)
    }

    fun mapToJsonString(map: Map<String, Any?>): String = gson.toJson(map)

    /**
     * Null or empty text gives null rather than an empty map; Gson's untyped parsing turns JSON
     * numbers into Double.
     */
    fun getMapForJson(json: String?): Map<String, Any>? =
        if (json.isNullOrEmpty()) null else gson.fromJson(json, object : TypeToken<Map<String, Any>>() {}.type)

    fun getVersionName(context: Context?): String? = try {
        context?.packageManager?.getPackageInfo(context.packageName, 0)?.versionName
    } catch (e: Exception) {
        null
    }

    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context?): Int = try {
        context?.packageManager?.getPackageInfo(context.packageName, 0)?.versionCode ?: 0
    } catch (e: Exception) {
        0
    }
}
