/*
 * Supplies the helper's parent height, read again on every call.
 */
package com.cysavan.presentation.utils

class SurfaceViewOriginHeightProvider(private val helper: SurfaceViewGestureHelper) :
    Function0<Int> {

    override fun invoke(): Int {
        return helper.parent.height
    }
}
