package com.cysavan.presentation.utils

import java.util.Locale

object TimeUtil {
    /** A duration in milliseconds as mm:ss, or HH:mm:ss from one hour on. */
    @JvmStatic
    fun formatTime(millis: Long): String {
        val seconds = millis / 1000
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.US, "%02d:%02d:%02d", h, m, s)
        else String.format(Locale.US, "%02d:%02d", m, s)
    }
}
