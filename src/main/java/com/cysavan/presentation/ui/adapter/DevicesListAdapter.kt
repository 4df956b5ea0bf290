/*
 * Lists camera engines as rows, each showing the engine's info text. The row of an engine whose
 * inUse() is true gets the focused background with white text, and every other row gets the plain
 * background with black text. Both branches set the background and the colour, so a recycled row
 * never keeps an earlier highlight.
 */
package com.cysavan.presentation.ui.adapter

import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cysavan.miriren.R
import com.cysavan.mediaengine.api.ICameraEngine

class DevicesListAdapter : BaseQuickAdapter<ICameraEngine, BaseViewHolder>(R.layout.item_device) {

    init {
        setHasStableIds(true)
    }

    override fun convert(holder: BaseViewHolder, item: ICameraEngine) {
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = item.info
        // inUse() is read only at bind time, so the highlight changes only when the row is bound
        // again.
        if (item.inUse()) {
            holder.itemView.findViewById<TextView>(R.id.tv_device_name).setBackgroundResource(R.drawable.shape_item_device_focus)
            holder.itemView.findViewById<TextView>(R.id.tv_device_name).setTextColor(ActivityCompat.getColor(holder.itemView.context, R.color.white_color))
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_device_name).setBackgroundResource(R.drawable.shape_item_device)
            holder.itemView.findViewById<TextView>(R.id.tv_device_name).setTextColor(ActivityCompat.getColor(holder.itemView.context, R.color.black_color))
        }
        holder.itemView.setOnClickListener {
            if (item.inUse()) {
            } else {
            }
        }
    }
}
