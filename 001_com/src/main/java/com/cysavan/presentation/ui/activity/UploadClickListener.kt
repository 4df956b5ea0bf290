/*
 * Retries an upload when the upload button is tapped: the record is reloaded on the IO dispatcher,
 * its stored byte count is reset, and the upload restarts on the main thread.
 */
package com.cysavan.presentation.ui.activity

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.cysavan.hileiaps.database.entity.RecordEntity
import com.cysavan.hileiaps.database.utils.RecordDataUtils
import com.cysavan.publiclib.utils.OnMultiClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class UploadClickListener(private val activity: VideoPlayerActivity) :
    OnMultiClickListener() {
    override fun onMultiClick(v: View?) {
        // only a failed upload (status 3) can be retried
        if (activity.uploadStatus == 3) {
            activity.lifecycleScope.launch(Dispatchers.IO) {
                val recordEntity: RecordEntity = RecordDataUtils.getRecordById(activity.recordId)
                // The uploaded byte count is set back to zero before the record is handed to the
                // activity.
                RecordDataUtils.updateUploadBytes(recordEntity, 0L)
                withContext(Dispatchers.Main) {
                    activity.uploadRecord(recordEntity)
                }
            }
        }
    }
}
