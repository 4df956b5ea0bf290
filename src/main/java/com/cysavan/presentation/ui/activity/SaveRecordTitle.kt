/*
 * Writes the current recordTitle to the stored inspect record.
 */
package com.cysavan.presentation.ui.activity

import com.cysavan.hileiaps.database.utils.RecordDataUtils

fun RecordingActivity.saveRecordTitle() {
    RecordDataUtils.updateRecordTitle(inspectRecord, recordTitle)
}
