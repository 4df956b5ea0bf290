/*
 * Reads the USB-camera setting in a child coroutine of the receiver scope, waits for it, and scans
 * attached devices on the activity only when the setting is enabled.
 */
package com.cysavan.presentation.ui.activity

import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

suspend fun CoroutineScope.scanUsbCameraIfEnabled(activity: RecordingActivity) {
    val usbCamera = async {
        SettingShared.isEnableUSBCamera(LeiaBoxUtils.getContext())
    }
    val enableUsbCamera = usbCamera.await()
    if (enableUsbCamera) {
        activity.scanAttachedDevice()
    }
}
