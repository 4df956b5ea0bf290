package com.cysavan.presentation.utils

import android.view.MotionEvent
import android.view.View

class SurfaceViewTouchListener(private val helper: SurfaceViewGestureHelper) :
    View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // The scale detector sees every event first, so its in-progress state is current before
        // scrolling and taps are handled.
        helper.scaleGestureDetector.onTouchEvent(event)
        // Scrolling and taps are only handled while no pinch is in progress
        if ((!helper.scaleGestureDetector.isInProgress)) {
            helper.gestureDetector.onTouchEvent(event)
        }
        return true
    }
}
