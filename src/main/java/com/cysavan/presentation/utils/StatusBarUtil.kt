/*
 * Sets an activity window's status bar colour and icon shade. Both colour methods clear the
 * translucent-status flag and add the bar-backgrounds flag, which statusBarColor needs before it
 * is drawn. setLightStatusBar replaces the whole systemUiVisibility value, so the layout flags
 * from transparencyBar survive only if fullScreen is passed again.
 */
package com.cysavan.presentation.utils

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

object StatusBarUtil {
    /** Lays the screen out under a transparent status bar. */
    @JvmStatic
    fun transparencyBar(activity: Activity) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Layout-fullscreen puts content under the bar, and layout-stable keeps the insets the
        // same whether the bar is shown or hidden.
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    @JvmStatic
    fun setStatusBarColor(activity: Activity, @ColorRes colorId: Int) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(activity, colorId)
    }

    /** dark: dark icons on a light bar; fullScreen keeps the layout under the bar. */
    @JvmStatic
    fun setLightStatusBar(activity: Activity, dark: Boolean, fullScreen: Boolean) {
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        if (fullScreen) flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        if (dark) flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        @Suppress("DEPRECATION")
        activity.window.decorView.systemUiVisibility = flags
    }
}
