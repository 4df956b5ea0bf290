/*
 * Loads the record by id and sets its status to 5. Then, on the main thread, it either starts an
 * upload request subscribed to this activity when the network is connected, or shows a
 * network-error toast.
 */
package com.cysavan.presentation.ui.activity

import com.cysavan.miriren.R
import com.cysavan.hileiaps.database.utils.RecordDataUtils
import com.cysavan.hileiaps.upload.RetrofitUploadRequest
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.NetworkUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RecordingActivity.uploadRecordById(id: Long) {
    val inspect = RecordDataUtils.getRecordById(id)
    // The status is written before the network check, so it is set even if no upload starts.
    RecordDataUtils.updateRecordStatus(inspect, 5)
    DebugUtils.logI("uploadRecord:${inspect?.localVideoFilePath}", 1)
    withContext(Dispatchers.Main) {
        // A missing record skips both the upload and the toast.
        inspect?.let {
            if (NetworkUtils.isConnected(LeiaBoxUtils.getContext())) {
                val request = RetrofitUploadRequest(this@uploadRecordById, it)
                request.subscribe(this@uploadRecordById, this@uploadRecordById)
            } else {
                ToastUtils.show(getString(R.string.net_error))
            }
        }
    }
}
