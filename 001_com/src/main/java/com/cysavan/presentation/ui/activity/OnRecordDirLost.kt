/*
 * Clears the record title in both the field and the recording_title view, then shows a toast
 * saying the record directory is lost.
 */
package com.cysavan.presentation.ui.activity

import android.widget.TextView
import com.cysavan.miriren.R
import com.cysavan.publiclib.toast.ToastUtils

fun RecordingActivity.onRecordDirLost() {
    recordTitle = ""
    findViewById<TextView>(R.id.recording_title).text = recordTitle
    ToastUtils.show(getString(R.string.record_dir_lost))
}
