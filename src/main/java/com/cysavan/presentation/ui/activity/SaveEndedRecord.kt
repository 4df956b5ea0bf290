package com.cysavan.presentation.ui.activity

import com.miriren.common.utils.XLog
import com.cysavan.hileiaps.database.utils.RecordDataUtils
import com.cysavan.presentation.utils.VideoUtils

fun RecordingActivity.saveEndedRecord() {
    var recordDuration = VideoUtils.getDuration(mLocalVideoPath)
    XLog.i(TAG, "path：%s Duration：%d", mLocalVideoPath, recordDuration)
    // A zero duration falls back to the timer, in milliseconds as the file's: 42000 is stored as 42.
    if (recordDuration == 0L) {//预防录制时长未0
        recordDuration = recordTimeLong
    }
    inspectRecord = RecordDataUtils.endRecord(inspectRecord, recordDuration / 1000)
    val id = RecordDataUtils.saveRecordFile(inspectRecord, mLocalVideoPath)
    // The timer is reset before upload so the next recording counts from zero.
    recordTimeLong = 0L
    uploadRecord(id)
}
