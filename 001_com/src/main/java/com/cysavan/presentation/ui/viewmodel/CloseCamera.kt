/*
 * Turns off this user's camera during a call once camera permission is granted. The call session
 * is told first, the media engine camera is released only on a zero return code, and the result
 * goes to setCameraStatus. If permission is refused, a hint toast is shown and the call ends.
 */
package com.cysavan.presentation.ui.viewmodel

import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.miriren.common.enginer.LeiaBoxEngine
import com.cysavan.miriren.R
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.presentation.utils.PermissionUtil
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.permissions.InlineRequestPermissionException
import com.cysavan.publiclib.utils.permissions.requestPermissionsForResult

suspend fun InCallViewModel.closeCamera(
    activity: FragmentActivity
) {
    // Set when the permission request throws; once true, the camera steps are skipped and the
    // refusal path runs.
    var flag = false
    try {
        activity.requestPermissionsForResult(*PermissionUtil.getCameraPermission())
    } catch (e: InlineRequestPermissionException) {
        flag = true
    }
    if (!flag) {
        try {
            val selfUserId =
                LeiaBoxEngine.getInstance().accountManager().getUserInfo().userID
            val session = LeiaBoxEngine.getInstance().callManager().curCallSession
            if (session != null) {
                val retCode = session.switchCamera(selfUserId, false)
                // Any non-zero code leaves the media engine camera alone, but setCameraStatus
                // still receives it with isOpen false.
                if (retCode == 0) {
                    MediaEngineHolder.getInstance().closeCamera()
                }
                setCameraStatus(Bundle().also {
                    it.putInt("retCode", retCode)
                    it.putBoolean("isOpen", false)
                })
            }
        } catch (e: InlineRequestPermissionException) {
            flag = true
        }
    }
    if (flag) {
        ToastUtils.show(
            LeiaBoxUtils.getContext().getString(R.string.label_camera_permission_refuse_hint)
        )
        endCall()
    }
}
