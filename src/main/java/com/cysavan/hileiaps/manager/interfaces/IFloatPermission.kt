/*
 * Declares a permission check for the global floating window, run against an Activity.
 */
package com.cysavan.hileiaps.manager.interfaces

import android.app.Activity

/**
 * 全局悬浮窗权限管理
 */
interface IFloatPermission {
    fun checkPermission(activity: Activity)
}
