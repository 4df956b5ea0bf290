/*
 * Asks for camera permission, opens the camera through the shared media engine holder at the given
 * quality, then reports the open state to the in-call view model. If permission is refused, it
 * shows a hint toast and ends the call instead.
 */
package com.cysavan.presentation.ui.viewmodel

import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.cysavan.miriren.R
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.mediaengine.api.ICameraEngine
import com.cysavan.presentation.utils.PermissionUtil
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.permissions.InlineRequestPermissionException
import com.cysavan.publiclib.utils.permissions.requestPermissionsForResult

import java.util.concurrent.CancellationException

//打开摄像头
suspend fun restoreCamera(activity: FragmentActivity, qualityLevel: Int, engine: ICameraEngine, mInCallViewModel: InCallViewModel) {
    try {
        // Suspends until the permission result arrives. A refusal throws here, so the camera is
        // never opened without permission.
        requestPermissionsForResult(activity, *PermissionUtil.cameraPermission)
        MediaEngineHolder.getInstance().openCamera(qualityLevel, engine)
        // A retCode of 0 with isOpen true reports a successful open.
        mInCallViewModel.setCameraStatus(Bundle().apply {
            putInt("retCode", 0)
            putBoolean("isOpen",true)
        })
    } catch (e: InlineRequestPermissionException) {
        ToastUtils.show(LeiaBoxUtils.getContext().getString(R.string.label_camera_permission_refuse_hint))
        mInCallViewModel.endCall()
    } catch (e: CancellationException) {
        throw e
    }
}
