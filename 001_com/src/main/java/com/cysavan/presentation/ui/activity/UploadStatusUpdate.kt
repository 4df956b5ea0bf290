/*
 * Copies a record's upload status into the activity and enables uploading only for status 3; null
 * records are ignored.
 */
package com.cysavan.presentation.ui.activity

import com.cysavan.hileiaps.database.entity.RecordEntity
import com.cysavan.hileiaps.utils.DebugUtils

internal fun VideoPlayerActivity.updateUploadStatus(it: RecordEntity?) {
    it?.let {
        uploadStatus = it.uploadStatus
        DebugUtils.logI(TAG + " initData:" + uploadStatus, 1)
        isEnableUpload(it.uploadStatus == 3)
    }
}
