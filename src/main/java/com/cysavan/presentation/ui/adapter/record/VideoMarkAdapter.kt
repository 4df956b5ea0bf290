/*
 * Lists the marks of a video, labelling each by type with its client time and showing one row as
 * selected. setMarkSelect stores the chosen position and rebinds every row, and convert compares
 * that position with each holder's adapter position to pick the selected or plain indicator.
 */
package com.cysavan.presentation.ui.adapter.record

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cysavan.miriren.R
import com.cysavan.hileiaps.net.model.MarkEntity

class VideoMarkAdapter : BaseQuickAdapter<MarkEntity, BaseViewHolder>(R.layout.item_video_mark) {

    companion object{
        private const val TAG = "VideoMarkAdapter"
    }

    /**
     * Only setMarkSelect changes this, and -1 means no mark has been selected yet.
     */
    private var checkedPosition = -1 //选中的position


    init {
        setHasStableIds(true)
    }


    fun setMarkSelect(position: Int) {
        checkedPosition = position
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: MarkEntity) {
        // A "vr-text" row inserts its description into the text_mark string, and any type other
        // than these two leaves the label unchanged.
        if (item.type == "vr-text") {
            holder.itemView.findViewById<TextView>(R.id.tv_mark_type).text =
                String.format(context.getString(R.string.text_mark), item.description)
        } else if (item.type == "vr-point") {
            holder.itemView.findViewById<TextView>(R.id.tv_mark_type).text = context.getString(R.string.quick_mark)
        }
        holder.itemView.findViewById<TextView>(R.id.tv_mark_time).text = item.clientTime

        //更新选中mark展示状态
        if (checkedPosition != -1){
            if (checkedPosition == holder.adapterPosition){
                holder.itemView.findViewById<ImageView>(R.id.iv_mark_select).setBackgroundResource(R.drawable.choice_selected)
            }else{
                holder.itemView.findViewById<ImageView>(R.id.iv_mark_select).setBackgroundResource(R.drawable.choice)
            }
        }

    }

}
