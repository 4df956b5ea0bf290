package com.cysavan.presentation.extensions

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * An item click listener that drops repeated taps ("no bounce"): a tap within [interval] ms of the
 * last one handled is ignored, as OnMultiClickListener does for views.
 */
fun BaseQuickAdapter<*, *>.setNbOnItemClickListener(
    interval: Long = 500L,
    action: (adapter: BaseQuickAdapter<*, *>, view: View, position: Int) -> Unit
) {
    var last = 0L
    setOnItemClickListener { adapter, view, position ->
        val now = System.currentTimeMillis()
        if (now - last >= interval) {
            last = now
            action(adapter, view, position)
        }
    }
}
