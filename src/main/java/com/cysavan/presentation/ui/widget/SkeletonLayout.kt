/*
 * Switches among three looks by visibility alone: showSkeletonLoading and showSkeletonEmpty make
 * the layout visible and pick which child shows, while showSkeletonContent hides the whole layout
 * and leaves the children as they were. Taps on the empty message reach the listener set with
 * setOnSkeletonListener.
 */
package com.cysavan.presentation.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes

/**
 * Stands over a list while it loads or is empty: a progress bar while loading, a message (tap to
 * reload) when empty, and nothing once the content is shown.
 */
class SkeletonLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface OnSkeletonListener {
        fun onSkeletonEmpty()
        fun onSkeletonRetry()
    }

    private val loadingView = ProgressBar(context)
    private val emptyView = TextView(context)
    private var listener: OnSkeletonListener? = null

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(loadingView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        emptyView.gravity = Gravity.CENTER
        emptyView.setOnClickListener { listener?.onSkeletonEmpty() }
        // The message fills the layout and is added after the progress bar, so it lies on top and
        // takes taps across the whole area.
        addView(emptyView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The layout starts hidden until a loading or empty call.
        showSkeletonContent()
    }

    fun setOnSkeletonListener(listener: OnSkeletonListener) {
        this.listener = listener
    }

    fun setEmptyBg(@DrawableRes resId: Int) {
        emptyView.setBackgroundResource(resId)
    }

    fun showSkeletonLoading() {
        visibility = VISIBLE
        loadingView.visibility = VISIBLE
        emptyView.visibility = GONE
    }

    fun showSkeletonEmpty(message: String) {
        visibility = VISIBLE
        loadingView.visibility = GONE
        emptyView.text = message
        emptyView.visibility = VISIBLE
    }

    fun showSkeletonContent() {
        // Child visibilities are kept; the next show call sets both again.
        visibility = GONE
    }
}
