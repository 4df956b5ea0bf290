/*
 * Handles a tap in the all-files list: a -1 or out-of-range position is ignored, a folder opens in
 * place, and a small enough file's path goes back to the calling activity as the "path" extra with
 * RESULT_OK before that activity closes.
 */
package com.cysavan.presentation.filebrowser.ui

import android.app.Activity
import android.content.Intent
import com.cysavan.miriren.R
import com.cysavan.presentation.Constants
import com.cysavan.presentation.filebrowser.entity.FileEntity
import com.cysavan.presentation.filebrowser.ui.adapter.ReceiveFileShowAdapter
import com.cysavan.publiclib.toast.ToastUtils

class FileAllItemClickListener (private val fragment: FileAllFragment): ReceiveFileShowAdapter.OnFileItemClickListener{
    override fun click(position: Int) {
        // -1 marks a tap with no valid row, so it returns before reading the list.
        if(position == -1){
            return
        }
        if(fragment.mFileInfos.size>position&&(fragment.mFileInfos[position] as FileEntity).file!=null) {
            val info = fragment.mFileInfos[position] as FileEntity
            if (info.file.isDirectory) {
                //当前选项的是一个文件夹  就进行该界面的刷新操作
                fragment.getIntoChildFolder(position)
            } else {
                // The check is strictly less-than, so a file of exactly 52,428,800 bytes (50 MiB)
                // gets the size-limit toast.
                if(info.file.length()<Constants.MAX_FILE_SIZE.toLong()) {
                    val intent = Intent()
                    intent.putExtra("path", info.path)
                    fragment.activity!!.setResult(Activity.RESULT_OK, intent)
                    fragment.activity!!.finish()
                } else {
                    ToastUtils.show(fragment.getString(R.string.label_file_size_limited_hint))
                }
            }
        }
    }
}
