package com.cysavan.hileiaps.utils

import android.content.res.Resources

object DisplayUtils {
    /** dp in pixels of this screen, rounded. */
    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
