package com.cysavan.presentation.ui.widget.smartpopupwindow

import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A PopupWindow placed beside an anchor view: showAtAnchorView(anchor, vertical, horizontal, x, y,
 * fitInScreen) with a vertical and a horizontal position from the constants below.
 */
class SmartPopupWindow private constructor(contentView: View) :
    PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {

    class Builder private constructor(private val contentView: View) {
        fun createPopupWindow(): SmartPopupWindow = SmartPopupWindow(contentView).apply {
            isOutsideTouchable = true
        }

        companion object {
            @JvmStatic
            fun build(contentView: View): Builder = Builder(contentView)
        }
    }

    /**
     * vertical: CENTER, ABOVE, BELOW, ALIGN_TOP or ALIGN_BOTTOM of the anchor; horizontal: CENTER,
     * LEFT, RIGHT, ALIGN_LEFT or ALIGN_RIGHT. x and y move it further; fitInScreen keeps it on the
     * screen.
     */
    fun showAtAnchorView(anchor: View, vertical: Int, horizontal: Int, x: Int, y: Int, fitInScreen: Boolean) {
        isClippingEnabled = fitInScreen
        val w = if (width > 0) width else measuredContent().first
        val h = if (height > 0) height else measuredContent().second
        val dy = when (vertical) {
            ABOVE -> -anchor.height - h
            BELOW -> 0
            ALIGN_TOP -> -anchor.height
            ALIGN_BOTTOM -> -h
            else -> -(anchor.height + h) / 2
        }
        val dx = when (horizontal) {
            LEFT -> -w
            RIGHT -> anchor.width
            ALIGN_LEFT -> 0
            ALIGN_RIGHT -> anchor.width - w
            else -> (anchor.width - w) / 2
        }
        showAsDropDown(anchor, dx + x, dy + y)
    }

    private fun measuredContent(): Pair<Int, Int> {
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        return contentView.measuredWidth to contentView.measuredHeight
    }

    companion object {
        const val CENTER = 0
        const val ABOVE = 1
        const val BELOW = 2
        const val ALIGN_TOP = 3
        const val ALIGN_BOTTOM = 4
        const val LEFT = 1
        const val RIGHT = 2
        const val ALIGN_LEFT = 3
        const val ALIGN_RIGHT = 4
    }
}
