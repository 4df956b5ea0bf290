package com.cysavan.presentation.ui.adapter.record

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cysavan.miriren.R

/**
 * One row per record category in EditChooseDialog's drop-down list.
 */
class CategoryAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_category) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.itemView.findViewById<TextView>(R.id.tv_category_name).text = item
    }
}
