/*
 * A twelve-span grid layout manager for the video grid, with vertical scrolling switched off.
 */
package com.cysavan.presentation.ui.adapter

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager

internal class GridVideoLayoutManager constructor(context: Context) :
    GridLayoutManager(context, 12) {
    override fun canScrollVertically(): Boolean {
        return false
    }
}
