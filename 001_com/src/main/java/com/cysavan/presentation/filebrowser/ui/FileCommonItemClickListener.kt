/*
 * Handles a tap in the recent-files list: a file under the size limit has its path returned as the
 * "path" extra with RESULT_OK and the host activity finishes, while a larger file only shows the
 * size-limit toast.
 */
package com.cysavan.presentation.filebrowser.ui

import android.app.Activity
import android.content.Intent
import com.cysavan.miriren.R
import com.cysavan.presentation.Constants
import com.cysavan.presentation.filebrowser.entity.FileEntity
import com.cysavan.presentation.filebrowser.ui.adapter.ReceiveFileShowAdapter
import com.cysavan.publiclib.toast.ToastUtils

/**
 * 文件最近使用点击事件
 */
class FileCommonItemClickListener (private val fragment: FileCommonFragment): ReceiveFileShowAdapter.OnFileItemClickListener{
    override fun click(position: Int) {
        // Folders get no special handling here, so any entry with a non-null file goes straight to
        // the size check.
        if ((fragment.mFileInfos[position] as FileEntity).file != null) {
            val info = fragment.mFileInfos[position] as FileEntity
            if (info.file.length()<Constants.MAX_FILE_SIZE.toLong() ) {
                    val intent = Intent()
                    intent.putExtra("path", info.path)
                    fragment.activity!!.setResult(Activity.RESULT_OK, intent)
                    fragment.activity!!.finish()
            }else{
                ToastUtils.show(fragment.getString(R.string.label_file_size_limited_hint))
            }
        }
    }

}
