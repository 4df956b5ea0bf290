/*
 * Inserts the record and stores the returned id, or 0 if it is null, in inspectRecord, which must
 * already be non-null or !! throws.
 */
package com.cysavan.presentation.ui.activity

import com.cysavan.hileiaps.database.entity.RecordEntity
import com.cysavan.hileiaps.database.utils.RecordDataUtils

suspend fun RecordingActivity.createInspectRecord(record: RecordEntity) {
    val id = RecordDataUtils.createNewRecord(record)
    inspectRecord!!.id = id ?: 0
}
