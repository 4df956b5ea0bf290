/*
 * Hides loading, shows a success toast and sets record state 1; if a quit is pending, it then
 * triggers back navigation.
 */
package com.cysavan.presentation.ui.activity

import com.cysavan.miriren.R
import com.cysavan.publiclib.toast.ToastUtils

fun RecordingActivity.onDeleteSuccess() {
    hideLoading()
    ToastUtils.show(getString(R.string.delete_success))
    setMRecordState(1)
    if (isQuiting) {
        isQuiting = false
        onBackPressed()
    }
}
