/*
 * Shows each VideoSourceItem as a text tag whose colours mark whether it is chosen. The selection
 * lives in each item's inChoose flag, so callers change that flag and then notify the adapter to
 * restyle the row.
 */
package com.cysavan.presentation.ui.adapter.record

import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cysavan.miriren.R

class TextRecordAdapter : BaseQuickAdapter<VideoSourceItem, BaseViewHolder>(R.layout.item_text_tags) {

    init {
        setHasStableIds(true)
    }


    override fun convert(holder: BaseViewHolder, item: VideoSourceItem) {
        holder.itemView.findViewById<TextView>(R.id.tv_text_tag).text = item.info
        // Both branches set the colour and the background, so a recycled view never keeps the
        // previous row's look.
        if (item.inChoose){
            holder.itemView.findViewById<TextView>(R.id.tv_text_tag).setTextColor(ActivityCompat.getColor(holder.itemView.context,R.color.color_blue))
            holder.itemView.findViewById<TextView>(R.id.tv_text_tag).setBackgroundResource(R.drawable.shape_round_tag_choose)
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_text_tag).setTextColor(ActivityCompat.getColor(holder.itemView.context,R.color.gray_color_level_5))
            holder.itemView.findViewById<TextView>(R.id.tv_text_tag).setBackgroundResource(R.drawable.shape_round_tag_normal)
        }
    }


}
