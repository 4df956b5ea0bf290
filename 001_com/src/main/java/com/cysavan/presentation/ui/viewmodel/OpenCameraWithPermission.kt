/*
 * Opens the camera for an in-call view model, asking for camera permission first when
 * needPermission is set. With needSend, the current call session must accept the camera switch
 * before the media engine opens the camera; otherwise the engine opens it directly. Either way the
 * result goes to setCameraStatus as a Bundle. A refused or cancelled permission request shows a
 * hint and ends the call.
 */
package com.cysavan.presentation.ui.viewmodel

import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.miriren.common.enginer.LeiaBoxEngine
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.presentation.utils.PermissionUtil
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.permissions.InlineRequestPermissionException
import com.cysavan.publiclib.utils.permissions.requestPermissionsForResult

import java.util.concurrent.CancellationException

internal suspend fun InCallViewModel.openCameraWithPermission(
    needPermission: Boolean,
    activity: FragmentActivity,
    needSend: Boolean,
    qualityLevel: Int,
) {
    try {
        if (needPermission) {
            requestPermissionsForResult(activity, *PermissionUtil.cameraPermission)
        }
        if (needSend) {
            val callSession = LeiaBoxEngine.getInstance().callManager().curCallSession
            // With no current session, nothing is opened and no status is posted.
            if (callSession != null) {
                val retCode = callSession.switchCamera(MiriRenPS.conferenceConfig.selfUserId, true)
                // Only retCode 0 opens the camera, but the status is posted in every case and
                // carries the actual code.
                if (retCode == 0) {
                    MediaEngineHolder.getInstance().openCamera(qualityLevel)
                }
                setCameraStatus(Bundle().apply {
                    putInt("retCode", retCode)
                    putBoolean("isOpen", true)
                })
            }
        } else {
            MediaEngineHolder.getInstance().openCamera(qualityLevel)
            setCameraStatus(Bundle().apply {
                putInt("retCode", 0)
                putBoolean("isOpen", true)
            })
        }
    } catch (e: InlineRequestPermissionException) {
        ToastUtils.show(LeiaBoxUtils.context.getString(R.string.label_camera_permission_refuse_hint))
        endCall()
    } catch (e: CancellationException) {
        ToastUtils.show(LeiaBoxUtils.context.getString(R.string.label_camera_permission_refuse_hint))
        endCall()
    }
}
