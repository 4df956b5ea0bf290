/*
 * Reads the USB camera setting in a child coroutine and, only when it is true, scans attached
 * devices with a preview action bound to the given manager.
 */
package com.cysavan.presentation.service

import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.checkUsbCamera(manager: CallingDataManager) {
    val usbCamera =
        async { SettingShared.isEnableUSBCamera(LeiaBoxUtils.getContext()) }
    val enableUsbCamera = usbCamera.await()
    if (enableUsbCamera) {
        UsbModelManager.scanAttachedDevice(
            UsbCameraPreviewAction(manager)
        )
    }
}
