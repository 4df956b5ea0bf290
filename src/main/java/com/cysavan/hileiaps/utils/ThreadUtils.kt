/*
 * Reports whether the caller runs on the main thread by comparing loopers.
 */
package com.cysavan.hileiaps.utils

import android.os.Looper

object ThreadUtils {
    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()
}
