/*
 * Returns a USB device's product name when API 21+ provides a non-empty one, otherwise its system
 * device name.
 */
package com.cysavan.presentation.extensions

import android.hardware.usb.UsbDevice
import android.os.Build
import android.text.TextUtils

fun UsbDevice.deviceNameEx(): String {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        if (!TextUtils.isEmpty(productName)) {
            productName!!
        } else {
            deviceName
        }
    } else deviceName
}
