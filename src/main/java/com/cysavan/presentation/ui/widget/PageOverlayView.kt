/*
 * View that draws an overlay bitmap clipped on the right by currentPositionOffsetPx. Setting the
 * offset redraws the view, and replacing the bitmap recycles the previous one.
 */
package com.cysavan.presentation.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

class PageOverlayView(context: Context) : View(context) {
    var overlay: Bitmap? = null
        set(overlay) {
            if (field != null) field!!.recycle()
            field = overlay
        }
    var currentPosition = -1
    var currentPositionOffsetPx = 0
        set(currentPositionOffsetPx) {
            field = currentPositionOffsetPx
            invalidate()
        }

    override fun onDraw(canvas: Canvas?) {
        if (overlay == null) {
            super.onDraw(canvas)
            return
        }
        if (canvas == null) return

        // save count
        val count: Int = canvas.save()
        // Example: with width 1080 and offset 300, only x 0 to 780 is drawn; the saved count
        // restores the clip in the finally block.
        canvas.clipRect(0, 0, width - currentPositionOffsetPx, height)
        try {
            canvas.drawBitmap(overlay!!, 0f, 0f, null)
        } finally {
            canvas.restoreToCount(count)
        }
    }

}
