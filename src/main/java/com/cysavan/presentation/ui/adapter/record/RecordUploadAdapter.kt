/*
 * Renders locally stored records as upload rows. Each bind shows the title, start time and mark
 * count, shows the uploading panel only when uploadStatus is 1, and writes the progress as a whole
 * percentage.
 */
package com.cysavan.presentation.ui.adapter.record

import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cysavan.miriren.R
import com.cysavan.hileiaps.database.entity.RecordEntity

class RecordUploadAdapter : BaseQuickAdapter<RecordEntity, BaseViewHolder>(R.layout.item_record_upload) {

    companion object{
        private const val TAG = "RecordUploadAdapter"
    }

    init {
        setHasStableIds(true)
    }

    override fun convert(holder: BaseViewHolder, item: RecordEntity) {
        // Setting isVisible to false makes the view GONE, so any other status hides the panel and
        // frees its space.
        holder.itemView.findViewById<ConstraintLayout>(R.id.cl_uploading).isVisible = item.uploadStatus == 1
        holder.itemView.findViewById<TextView>(R.id.upload_title).text = item.title
        holder.itemView.findViewById<TextView>(R.id.tv_date_content).text = item.startTime
        holder.itemView.findViewById<TextView>(R.id.tv_mark_content).text = "${item.markCount}"

        // Multiplying before dividing keeps the percentage exact for whole numbers: 512 of 2048
        // bytes gives 51200 / 2048 = 25.
        holder.itemView.findViewById<TextView>(R.id.tv_progress_content).text = "${(item.uploadedBytes*100/item.totalBytes).toInt()}"
    }


}
