/*
 * Gates the start of a recording. It returns at once if the surface callback is already recording.
 * Otherwise it requests the record permissions, checks free space, and shows either the
 * low-storage dialog or the start-record dialog. A denied permission shows a toast and stops.
 */
package com.cysavan.presentation.ui.activity

import android.os.Build
import android.util.Log
import com.cysavan.miriren.R
import com.cysavan.hileiaps.utils.Storage
import com.cysavan.presentation.utils.PermissionUtil
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.permissions.InlineRequestPermissionException
import com.cysavan.publiclib.utils.permissions.requestPermissionsForResult

suspend fun RecordingActivity.checkStorageAndStartRecord() {
    try {
        if (mViewModel.surfaceCallback.isRecording()) return
        // Android 13 (API 33, TIRAMISU) and later request a separate permission set.
        requestPermissionsForResult(
            *if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                PermissionUtil.record33Permission else PermissionUtil.recordPermission
        )
    } catch (ex: InlineRequestPermissionException) {
        ToastUtils.show(R.string.permission_denied)
        return
    }
    try {
        val cavaSize = Storage.getAvailableSpace()
        Log.d(TAG, "check disk size=$cavaSize")
        mPendingUpdateStorageSpace = false
        val ret = showStorageWarnWindow(cavaSize)
        Log.d(TAG, "ret=$ret:")
        // A negative result from showStorageWarnWindow means too little free space.
        if (ret < 0) {
            showLowStorageDlg()
        } else {
            startRecordDialog()
        }
    } catch (ex: InlineRequestPermissionException) {
        ToastUtils.show(R.string.permission_denied)
    }
}
