/*
 * Writes the current markCount to the stored inspect record.
 */
package com.cysavan.presentation.ui.activity

import com.cysavan.hileiaps.database.utils.RecordDataUtils

fun RecordingActivity.saveMarkCount() {
    RecordDataUtils.updateMarkCount(inspectRecord, markCount)
}
