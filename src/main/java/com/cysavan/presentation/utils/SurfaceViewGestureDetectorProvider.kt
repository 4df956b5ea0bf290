/*
 * Builds a new GestureDetectorCompat on each call from the helper's view context and camera
 * gesture listener.
 */
package com.cysavan.presentation.utils

import androidx.core.view.GestureDetectorCompat

class SurfaceViewGestureDetectorProvider(private val helper: SurfaceViewGestureHelper) :
    Function0<GestureDetectorCompat> {

    override fun invoke(): GestureDetectorCompat {
        return GestureDetectorCompat(helper.view.context, helper.cameragestureListener)
    }
}
