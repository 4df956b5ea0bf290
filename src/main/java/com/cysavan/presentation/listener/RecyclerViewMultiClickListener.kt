package com.cysavan.presentation.listener

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Turns taps and long presses on a list's rows into item clicks with the row's view and adapter
 * position; a second tap within 500 ms of the last one is dropped.
 */
class RecyclerViewMultiClickListener(
    context: Context,
    private val recyclerView: RecyclerView?,
    private val listener: SimpleOnItemClickListener
) : RecyclerView.SimpleOnItemTouchListener() {

    open class SimpleOnItemClickListener {
        open fun onItemClick(view: View?, position: Int) {}
        open fun onItemLongClick(view: View?, position: Int) {}
    }

    private var lastClickTime = 0L

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val child = recyclerView?.findChildViewUnder(e.x, e.y) ?: return false
            val now = System.currentTimeMillis()
            if (now - lastClickTime < MIN_CLICK_DELAY_TIME) return true
            lastClickTime = now
            listener.onItemClick(child, recyclerView.getChildAdapterPosition(child))
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            val child = recyclerView?.findChildViewUnder(e.x, e.y) ?: return
            listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child))
        }
    })

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        detector.onTouchEvent(e)
        return false
    }

    companion object {
        private const val MIN_CLICK_DELAY_TIME = 500
    }
}
