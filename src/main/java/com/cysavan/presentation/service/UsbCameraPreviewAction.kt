/*
 * Callable action that opens a USB camera preview on the manager's model when auto preview mode is
 * on, choosing autoOpenF400Camera when more than two cameras are listed and autoOpenH100Camera
 * otherwise.
 */
package com.cysavan.presentation.service

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.mediaengine.engines.CameraPlugin

internal class UsbCameraPreviewAction constructor(private val service: CallingDataManager) :
    () -> Unit {
    override fun invoke() {
        autoOpenCamera()
    }

    /**
     * With auto preview off, or with no InCallDataModel, it does nothing.
     */
    private fun autoOpenCamera() {
        if (CameraPlugin.getInstance().getCameraList().size > 2 && MiriRenPS.externalConfig
                .usbCameraAutoPreviewMode
        ) {
            service.inCallDataModel?.let {
                it.autoOpenF400Camera()
            }
        } else if (CameraPlugin.getInstance().getCameraList().size <= 2 && MiriRenPS.externalConfig
                .usbCameraAutoPreviewMode
        ) {
            service.inCallDataModel?.let {
                it.autoOpenH100Camera()
            }
        }
    }
}
