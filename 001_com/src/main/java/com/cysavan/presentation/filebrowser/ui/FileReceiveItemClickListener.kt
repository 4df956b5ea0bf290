/*
 * Routes a tap in the received-files list, which is held statically on FileReceiveActivity: an
 * entry whose file type title is exactly "IMG" opens the image detail screen through Navigator.
 * Any other entry, including one with no file type, goes to startActivityForFile with the same
 * position.
 */
package com.cysavan.presentation.filebrowser.ui

import com.cysavan.presentation.filebrowser.entity.FileEntity
import com.cysavan.presentation.filebrowser.ui.adapter.ReceiveFileShowAdapter
import com.cysavan.presentation.navigation.Navigator

internal class FileReceiveItemClickListener(private val activity: FileReceiveActivity) : ReceiveFileShowAdapter.OnFileItemClickListener {
    override fun click(position: Int) {

        if ((FileReceiveActivity.mFileInfos[position] as FileEntity).fileType != null) {
            when ((FileReceiveActivity.mFileInfos[position] as FileEntity).fileType.title) {
                "IMG" -> {
                    Navigator.navigationImageDetail(activity, position)
                }
                else -> {
                    activity.startActivityForFile(position)
                }
            }
        } else {
            activity.startActivityForFile(position)
        }
    }
}
