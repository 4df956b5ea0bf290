/*
 * Lets a pinch zoom and a drag pan a view by passing the parent's touch events to a scale detector
 * and a gesture detector. Pinches multiply currentScale, which is clamped between 1 and 2, and its
 * setter applies the scale and pulls the translation back into bounds. Scrolls set a per-event
 * offset that fixOffsets clamps against running totals before adding it to the view's translation.
 * When the listener's isHandleEventSelf is true, the view is neither scaled nor moved, but the
 * listener still gets scale and tap callbacks.
 */
package com.cysavan.presentation.utils

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.core.view.GestureDetectorCompat

/***
 * 解决SurfaceView的手势监听
 */
class SurfaceViewGestureHelper(
    val view: View,
    val parent: View,
    val eventListener: EventListener
) {

    //原始宽度
    private val originWidth by lazy { parent.width }

    //原始高度
    private val originHeight by lazy { parent.height }

    //单次移动的 X 偏移量
    private var offsetX = 0
    /**
     * Movement for one event; fixOffsets may shrink it so the running total stays in range.
     */
    private var offsetY = 0

    //保存移动的 X 偏移值的总值
    private var offsetXSum = 0
    /**
     * These totals equal the translation this helper has added, and they stay within plus or minus
     * the current maximum offset.
     */
    private var offsetYSum = 0

    //恢复到原始状态的 scale
    private var smallScale = 1.0f
    private var bigScale = 2f

    /**
     * 缩放控制
     */
    private var scaleFactor = 1.0f
    internal val scaleGestureListener = SimpleScaleGestureListener()
    internal val scaleGestureDetector by lazy { ScaleGestureDetector(view.context, scaleGestureListener) }


    /**
     * 手势控制
     */
    internal val cameragestureListener = SimpleGestureListener()
    internal val gestureDetector by lazy { GestureDetectorCompat(view.context, cameragestureListener) }

    /**
     * 缩放控制最小为原始值，最大为 MAX_SCALE
     */
    private var currentScale = smallScale
        set(value) {
            // Zeroing the per-event offsets means the clamp only pulls the existing translation
            // back inside the new bounds, as happens after zooming out.
            field = value
            if (!eventListener.isHandleEventSelf) {
                scale()
                offsetX = 0
                offsetY = 0
                fixOffsetsAndTranslate()
            }
        }

    init {
        parent.tag = this
        // Installed on a later main-loop pass rather than during construction.
        view.post {
            // 把父布局的触摸事件交给缩放和手势检测器处理
            parent.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    scaleGestureDetector.onTouchEvent(event)
                    gestureDetector.onTouchEvent(event)
                    // Consuming every event keeps the rest of each gesture coming to the parent.
                    return true
                }
            })
        }
    }

    companion object {
        const val TAG = "SurfaceViewGestureHelper"

        const val MAX_SCALE = 2f

        const val MIN_SCALE = 1f
    }
    /**
     * Setting the scale first lets the setter undo the summed translation before the totals are
     * cleared, because the bounds are zero at scale 1 and offsetX becomes -offsetXSum.
     */
    fun reset() {
        currentScale = smallScale
        offsetXSum = 0
        offsetYSum = 0
        offsetX = 0
        offsetY = 0
    }

    private fun scale() {
        view.scaleX = currentScale
        view.scaleY = currentScale
    }

    private fun fixOffsetsAndTranslate() {
        fixOffsets()
        view.translationX = view.translationX + offsetX
        view.translationY = view.translationY + offsetY
    }

    interface EventListener {
        fun onScale(scaleFactor: Float, currentScale: Float, isSmallScale: Boolean)
        fun onDoubleTap()
        fun onSingleTapConfirmed(isSmallScale: Boolean)
        var isHandleEventSelf: Boolean
    }

    private fun fixOffsets() {
        // Allowed travel is half the extra size: width 1000 at scale 2 gives (2000 - 1000) shr 1 =
        // 500.
        val maxOffsetX = (originWidth * currentScale - originWidth).toInt() shr 1
        val maxOffsetY = (originHeight * currentScale - originHeight).toInt() shr 1

        // Example: a total of 450 plus a move of 100 exceeds 500, so the move becomes 50 and the
        // total becomes 500.
        if (offsetXSum + offsetX > maxOffsetX) {
            offsetX = maxOffsetX - offsetXSum
            offsetXSum = maxOffsetX
        } else if (offsetXSum + offsetX < -maxOffsetX) {
            offsetX = -maxOffsetX - offsetXSum
            offsetXSum = -maxOffsetX
        } else {
            offsetXSum += offsetX
        }

        if (offsetYSum + offsetY > maxOffsetY) {
            offsetY = maxOffsetY - offsetYSum
            offsetYSum = maxOffsetY
        } else if (offsetYSum + offsetY < -maxOffsetY) {
            offsetY = -maxOffsetY - offsetYSum
            offsetYSum = -maxOffsetY
        } else {
            offsetYSum += offsetY
        }
    }

    inner class SimpleGestureListener : GestureDetector.SimpleOnGestureListener() {

        /**
         * Returning true for the down event lets the detector go on to report scrolls and taps.
         */
        override fun onDown(e: MotionEvent) = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            eventListener.onSingleTapConfirmed(currentScale == smallScale)
            return super.onSingleTapConfirmed(e)
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            eventListener.onDoubleTap()
            return true
        }

        /**
         * 处理移动事件
         * @return 这里永远为false
         */
        override fun onScroll(
            downEvent: MotionEvent,
            currentEvent: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            if (eventListener.isHandleEventSelf)
                return false
            // Scroll distances are the previous position minus the current one, so they are
            // negated to follow the finger.
            offsetX = -distanceX.toInt()
            offsetY = -distanceY.toInt()
            fixOffsetsAndTranslate()
            return false
        }
    }

    inner class SimpleScaleGestureListener : ScaleGestureDetector.OnScaleGestureListener {


        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            // Restarts the per-gesture product that onScaleEnd reports.
            scaleFactor = 1.0f
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            eventListener.onScale(scaleFactor, currentScale, currentScale == smallScale)
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Unlike currentScale, this product is not clamped.
            scaleFactor *= detector.scaleFactor

            currentScale *= detector.scaleFactor
            // Example: 1.8 times 1.2 gives 2.16, which is clamped to 2. Each assignment runs the
            // setter again.
            if (currentScale >= bigScale)
                currentScale = bigScale
            else if (currentScale <= smallScale) {
                currentScale = smallScale
            }
            return true
        }
    }
}
