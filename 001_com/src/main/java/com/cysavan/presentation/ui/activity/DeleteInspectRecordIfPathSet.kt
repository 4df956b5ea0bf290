/*
 * Deletes the current inspect record by id, only when a local video path is set.
 */
package com.cysavan.presentation.ui.activity

import com.cysavan.hileiaps.database.utils.RecordDataUtils

fun RecordingActivity.deleteInspectRecordIfPathSet() {
    if (mLocalVideoPath.isNotEmpty()) {
        inspectRecord?.let { RecordDataUtils.deleteByRecordId(it.id) }
    }
}
