/*
 * Shows each VideoSourceItem as a named source cell. A chosen item gets a focused background with
 * white text, and any other item gets a plain background with grey text. The adapter keeps no
 * selection of its own, so callers flip inChoose on the items and notify it.
 */
package com.cysavan.presentation.ui.adapter.record

import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cysavan.miriren.R

class VideoSourceSelectAdapter : BaseQuickAdapter<VideoSourceItem, BaseViewHolder>(R.layout.item_source) {

    init {
        setHasStableIds(true)
    }

    override fun convert(holder: BaseViewHolder, item: VideoSourceItem) {
        holder.itemView.findViewById<TextView>(R.id.tv_source_name).text = item.info
        // Both branches set the background and the text colour, so a recycled cell does not carry
        // over the other state.
        if (item.inChoose){
            holder.itemView.findViewById<TextView>(R.id.tv_source_name).setBackgroundResource(R.drawable.shape_item_device_focus)
            holder.itemView.findViewById<TextView>(R.id.tv_source_name).setTextColor(ActivityCompat.getColor(holder.itemView.context,R.color.white_color))
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_source_name).setBackgroundResource(R.drawable.shape_item_source)
            holder.itemView.findViewById<TextView>(R.id.tv_source_name).setTextColor(ActivityCompat.getColor(holder.itemView.context,R.color.gray_color_level_5))
        }
    }


}
