/*
 * Builds a new ScaleGestureDetector on each call from the helper's view context and scale gesture
 * listener.
 */
package com.cysavan.presentation.utils

import android.view.ScaleGestureDetector

class SurfaceViewScaleGestureDetectorProvider(private val helper: SurfaceViewGestureHelper) :
    Function0<ScaleGestureDetector> {

    override fun invoke(): ScaleGestureDetector {
        return ScaleGestureDetector(helper.view.context, helper.scaleGestureListener)
    }
}
