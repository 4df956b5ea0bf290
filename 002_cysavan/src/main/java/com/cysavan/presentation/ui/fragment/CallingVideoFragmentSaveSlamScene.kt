/*
 * Fragment extension that asks the media engine for a snapshot tied to the controlled and own user
 * ids. In the callback it writes the returned bitmap as a JPEG under the SDK file directory,
 * recycles the bitmap, and posts a success toast on the UI thread. It does nothing if no SDK
 * directory is set.
 */
package com.cysavan.presentation.ui.fragment

import android.graphics.Bitmap
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.image.ImageUtils

import java.io.File

internal fun CallingVideoFragment.saveSlamScene(
    beCtrlUserId: String,
    myUserId: String
) {
    MediaEngineHolder.getInstance().slamSnapshot(
        LeiaBoxUtils.getContext(),
        beCtrlUserId,
        myUserId
    ) { bitmap: Bitmap? ->
        val sdkFileDir = MiriRenPS.instance.sdkFileDir ?: return@slamSnapshot
        val channelDirFile = File(sdkFileDir)
        if (!channelDirFile.exists()) channelDirFile.mkdirs()
        // The name is the current epoch milliseconds glued to "snapshot.jpg", e.g.
        // 1234snapshot.jpg, with no separator between them.
        val photoPath = "$sdkFileDir" + File.separator + "${System.currentTimeMillis()}snapshot.jpg"
        XLog.i(TAG, "slamSnapshot: $photoPath")
        val file = File(photoPath)
        ImageUtils.saveImageToExternal(LeiaBoxUtils.getContext(), bitmap, true, file)
        // Recycling waits until after the save call, which reads the bitmap's pixels.
        bitmap?.let {
            if (!it.isRecycled) {
                it.recycle()
            }
        }
        // If the fragment has no activity by the time the callback runs, no toast is shown.
        activity?.runOnUiThread {
            ToastUtils.show(R.string.label_save_file_success)
        }
    }
}
