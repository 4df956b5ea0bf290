/*
 * Extension on RecordingActivity that, unless a recording is already running, requests the
 * recording permission set for the device's OS level, then checks free storage and opens either
 * the low-storage dialog or the record dialog. A refused permission arrives as
 * InlineRequestPermissionException, which is caught to show a denial toast and end the check.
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

suspend fun RecordingActivity.checkRecordingPermissionAndStorage() {
    try {
        // While recording, it returns at once, with no permission request and no storage check.
        if (mViewModel.surfaceCallback.isRecording) {
            return
        } else {
            // API 33 (TIRAMISU) and newer use record33Permission, and older releases use
            // recordPermission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.requestPermissionsForResult(*PermissionUtil.record33Permission)
            } else {
                this.requestPermissionsForResult(*PermissionUtil.recordPermission)
            }
        }
    } catch (e: InlineRequestPermissionException) {
        ToastUtils.show(R.string.permission_denied)
        return
    }
    try {
        val mStorageSpaceBytes = Storage.getAvailableSpace()
        Log.d(TAG, "check disk size=$mStorageSpaceBytes")
        mPendingUpdateStorageSpace = false
        val ret1 = showStorageWarnWindow(mStorageSpaceBytes)
        Log.d(TAG, "ret=$ret1:")
        // A negative result opens the low-storage dialog, while zero or above goes on to the
        // record dialog.
        if (ret1 < 0) {
            showLowStorageDlg()
        } else {
            startRecordDialog()
        }
    } catch (e: InlineRequestPermissionException) {
        ToastUtils.show(R.string.permission_denied)
    }
}
