/*
 * Binds each search target entity to a history row, showing its title, start time and how many
 * tags it carries.
 */
package com.cysavan.presentation.ui.adapter.record

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cysavan.miriren.R
import com.cysavan.hileiaps.net.model.SearchTargetEntity

/**
 * Rows inflate R.layout.item_record_history, and convert rewrites all three text views on every
 * bind, so a recycled row never shows stale values.
 */
class RecordHistoryAdapter : BaseQuickAdapter<SearchTargetEntity, BaseViewHolder>(R.layout.item_record_history) {

    companion object{
        private const val TAG = "RecordHistoryAdapter"
    }

    init {
        setHasStableIds(true)
    }

    override fun convert(holder: BaseViewHolder, item: SearchTargetEntity) {
        holder.itemView.findViewById<TextView>(R.id.record_history_title).text = item.title
        holder.itemView.findViewById<TextView>(R.id.record_history_date_content).text = item.startTime
        //Kotlin书写语法此处会调用TextView的setText(text:Int)方法，所以需要转为字符串
        holder.itemView.findViewById<TextView>(R.id.record_history_mark_content).text = "${item.tags.size}"
    }

}
