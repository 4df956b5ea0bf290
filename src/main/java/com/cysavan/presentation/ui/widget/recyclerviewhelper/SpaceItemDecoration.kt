package com.cysavan.presentation.ui.widget.recyclerviewhelper

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Space between items, in pixels. type 0: a list, the space after each item but the last, along
 * the list's direction; type 1: a grid, half the space on every side of each cell.
 */
class SpaceItemDecoration(private val space: Int, private val type: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (type == 1) {
            val half = space / 2
            outRect.set(half, half, half, half)
            return
        }
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        if (position == RecyclerView.NO_POSITION || position >= count - 1) return
        val manager = parent.layoutManager
        val horizontal = manager is LinearLayoutManager && manager !is GridLayoutManager &&
            manager.orientation == RecyclerView.HORIZONTAL
        if (horizontal) outRect.right = space else outRect.bottom = space
    }
}
