/*
 * Switches recording to the camera at the chosen position: it closes the current camera, takes the
 * engine CameraPlugin returns for that index, and if there is one, reopens it with the view
 * model's frame listener and the saved call resolution.
 */
package com.cysavan.presentation.ui.activity

import android.graphics.SurfaceTexture
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.mediaengine.engines.CameraPlugin
import com.cysavan.publiclib.storage.SettingShared

fun RecordingActivity.applyChosenCamera(choosePosition: Int) {
    DebugUtils.logI("onConfirmClick:$choosePosition,${CameraPlugin.getInstance().cameraIndex}", 2)
    // Both -1 and the index already in use leave the current camera open.
    if (choosePosition == -1 || choosePosition == CameraPlugin.getInstance().cameraIndex) return
    closeCamera()
    cameraEngine = CameraPlugin.getInstance().chooseCameraEngine(choosePosition)
    if (cameraEngine == null) {
        DebugUtils.loge("switchCamera cameraEngine is null", 1)
    } else {
        updateOrientation()
        cameraEngine?.setOnNewFrameListener(mViewModel.onFrameListener)
        cameraEngine?.openCamera(
            SettingShared.getCallResolution(this),
            SurfaceTexture(-1)
        )
    }
}
