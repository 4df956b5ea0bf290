/*
 * Binds FileEntity rows into the item_file_show layout for a list of received files. Each bind
 * first clears any pending Glide request on the icon, then fills the name, the size and an icon
 * chosen by whether the entry is a folder and by its file type title. Row taps go to an optional
 * OnFileItemClickListener as the holder's current adapter position.
 */
package com.cysavan.presentation.filebrowser.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cysavan.miriren.R
import com.cysavan.presentation.filebrowser.entity.FileEntity
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.utils.FileUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import java.io.File

class ReceiveFileShowAdapter(private val mContext : Context?) : BaseQuickAdapter<FileEntity, ReceiveFileShowAdapter.FileShowViewHolder>(
    R.layout.item_file_show) {

    init {
        // Stable ids come from getItemId, which returns the position itself, so an id follows the
        // slot in the list rather than the file shown in it.
        setHasStableIds(true)
    }

    private var mOnItemClickListener: OnFileItemClickListener? = null

    fun setOnItemClickListener(mOnItemClickListener: OnFileItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    override fun convert(
        holder: FileShowViewHolder,
        item: FileEntity
    ) {
        item.file?.let { file ->
            HiGlideApp.with(LeiaBoxUtils.getContext()).clear(holder.itemView.findViewById<ImageView>(R.id.iv_type))
            if (file.isDirectory) {
                val ivType = holder.itemView.findViewById<ImageView>(R.id.iv_type)
                val tvName = holder.itemView.findViewById<TextView>(R.id.tv_name)
                val tvDetail = holder.itemView.findViewById<TextView>(R.id.tv_detail)
                ivType.setImageResource(R.drawable.file_picker_folder)
                tvName.text= item.name
                // Folders have no size text; the file branch sets the view back to VISIBLE because
                // holders are reused between folders and files.
                tvDetail.visibility  = View.GONE
            } else {
                val tvDetail = holder.itemView.findViewById<TextView>(R.id.tv_detail)
                tvDetail.visibility  = View.VISIBLE
                val ivType = holder.itemView.findViewById<ImageView>(R.id.iv_type)
                val tvName = holder.itemView.findViewById<TextView>(R.id.tv_name)
                tvName.text= item.name
                tvDetail.text  = item.size
                // IMG and VIDEO load a Glide thumbnail from the file path with placeholder and
                // error images. APK shows the icon FileUtils extracts from the package file. Any
                // other title uses the type's iconStyle, and a null fileType falls back to
                // ic_file_unknow.
                item.fileType?.let { type ->
                    when (type.title) {
                        "IMG" -> {
                            HiGlideApp.with(LeiaBoxUtils.getContext())
                                .load(File(file.path))
                                .placeholder(R.drawable.placeholder_img)
                                .error(R.drawable.default_img_failed)
                                .into(ivType)
                        }
                        "VIDEO" -> {
                            HiGlideApp.with(LeiaBoxUtils.getContext())
                                .load(File(file.path))
                                .placeholder(R.drawable.placeholder_img)
                                .error(R.drawable.default_img_failed)
                                .into(ivType)
                        }
                        "APK" -> {
                            ivType.setImageDrawable(FileUtils.getApkIcon(mContext, file.path))
                        }
                        else -> {
                            ivType.setImageResource(type.iconStyle)
                        }
                    }
                } ?: ivType.run { setImageResource(R.drawable.ic_file_unknow)}
            }
        }

        holder.itemView.setOnClickListener {
            // adapterPosition is read at click time, so it reflects moves since binding; the
            // listener receives only the index, not the item.
            mOnItemClickListener?.click(
                holder.adapterPosition
            )
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    inner class FileShowViewHolder(itemView: View) : BaseViewHolder(itemView)

    interface OnFileItemClickListener {
        fun click(position: Int)
    }
}
