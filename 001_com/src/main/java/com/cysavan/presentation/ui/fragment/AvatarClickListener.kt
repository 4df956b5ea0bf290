/*
 * RecyclerView item-click listener that passes each click straight to SimpleOnItemClickListener
 * and adds no behavior of its own.
 */
package com.cysavan.presentation.ui.fragment

import android.view.View
import com.cysavan.presentation.listener.RecyclerViewMultiClickListener

internal class AvatarClickListener : RecyclerViewMultiClickListener.SimpleOnItemClickListener() {
    override fun onItemClick(view: View?, position: Int) {
        super.onItemClick(view, position)
    }
}
