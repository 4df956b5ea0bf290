/*
 * Decides what the camera-switch action does during a video call. It runs the smart-device and
 * USB-device checks concurrently in the given scope, waits for both, then works on the UI thread.
 * With more than two cameras and either device usable, it opens the device dialog. Otherwise it
 * turns the flashlight off, reverses the camera at the current quality level, flips the shared
 * front-camera flag and sets the button icon to match.
 */
package com.cysavan.presentation.ui.fragment

import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.mediaengine.engines.CameraPlugin
import com.cysavan.presentation.service.CallingDataManager
import com.cysavan.presentation.ui.activity.CallingActivity
import com.cysavan.presentation.ui.widget.HiAlphaImageButton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CallingVideoFragment.checkMultiClickDevices(scope: CoroutineScope) {
    val smartDevice = scope.async {
        return@async this@checkMultiClickDevices.checkSmartDevice()
    }

    val usbDevice = scope.async {
        return@async this@checkMultiClickDevices.checkUsbDevice()
    }

    // Both results are awaited, so the function resumes only after the slower check finishes.
    val isEnableSmartDevice = smartDevice.await()
    val isEnableUsbDevice = usbDevice.await()
    (requireActivity() as CallingActivity).runOnUiThread {
        //当前设备有外置摄像头，且可连接，则显示dialog
        if (CameraPlugin.getInstance().cameraList.size > 2 && (isEnableSmartDevice || isEnableUsbDevice)) {
            showDeviceDialog()
        } else {
            CallingDataManager.instance.closeFlashLight()
            mViewModel.reverseCamera(MiriRenPS.callingState.qualityLevel)
            MiriRenPS.callingState.isFrontCamera = !MiriRenPS.callingState.isFrontCamera
            if (MiriRenPS.callingState.isFrontCamera) {
                view!!.findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).setBackgroundResource(R.drawable.icon_camera_front)
            } else {
                view!!.findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).setBackgroundResource(R.drawable.icon_camera_revert)
            }
        }
    }
}
