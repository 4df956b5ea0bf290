/*
 * Supplies the helper's parent width, read again on every call.
 */
package com.cysavan.presentation.utils

class SurfaceViewOriginWidthProvider(private val helper: SurfaceViewGestureHelper) :
    Function0<Int> {

    override fun invoke(): Int {
        return helper.parent.width
    }
}
