/*
 * Binds each item_video_pager page and sets up its inner rv_pager_video list with a new
 * MyItemAnimator and a view cache size of -1. This runs on every bind, so a recycled holder gets a
 * fresh animator each time it is shown.
 */
package com.cysavan.presentation.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.widget.MyItemAnimator

class VideoPagerAdapter : BaseQuickAdapter<List<View>, VideoPagerAdapter.VideoViewHolder>
(R.layout.item_video_pager) {
    override fun convert(holder: VideoViewHolder, item: List<View>) {
        val rvPager = holder.getView<RecyclerView>(R.id.rv_pager_video)
        rvPager.itemAnimator = MyItemAnimator()
        rvPager.setItemViewCacheSize(-1)
    }
    /**
     * Adds nothing to BaseViewHolder; being inner, it keeps a reference to the adapter.
     */
    inner class VideoViewHolder(itemView: View) : BaseViewHolder(itemView) {

    }
}
