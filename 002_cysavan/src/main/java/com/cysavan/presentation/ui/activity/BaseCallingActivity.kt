package com.cysavan.presentation.ui.activity

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.publiclib.utils.FileUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.File

// Removes the image saved on the last exit from the SDK file directory
private fun CoroutineScope.deleteFile() {
    // Runs in the caller's scope and is cancelled with it; a null sdkFileDir means nothing is
    // deleted.
    launch {
        val channelPath = MiriRenPS.getInstance().sdkFileDir
        if (channelPath != null) {
            val filepath = channelPath + File.separator + "last_exit_save_filename.jpg"
            val file = File(filepath)
            FileUtils.deleteFile(file)
        }
    }
}
