/*
 * Deletes the exit screenshot, a fixed-name JPEG in the SDK file directory, for the calling
 * activity.
 */
package com.cysavan.presentation.ui.activity

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.publiclib.utils.FileUtils
import java.io.File

/**
 * 删除退出时保存的截图文件，清理临时数据
 */
internal suspend fun BaseCallingActivity.deleteFile() {
    val channelPath = MiriRenPS.getInstance().getSDKFileDir()
    // With no SDK file directory, nothing is deleted.
    if (channelPath != null) {
        val filepath =
            channelPath + File.separator + "last_exit_save_filename.jpg"
        val file = File(filepath)
        FileUtils.deleteFile(file)
    }
}
