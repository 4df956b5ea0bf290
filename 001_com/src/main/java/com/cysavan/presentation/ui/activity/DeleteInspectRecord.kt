/*
 * Deletes the current inspect record by id, or does nothing when none is set.
 */
package com.cysavan.presentation.ui.activity

import com.cysavan.hileiaps.database.utils.RecordDataUtils

fun RecordingActivity.deleteInspectRecord() {
    inspectRecord?.let { RecordDataUtils.deleteByRecordId(it.id) }
}
