/*
 * Finds UVC devices, asks for USB permission on any that lack it, and registers a camera engine
 * for each at the head of CameraPlugin's list, choosing the engine by product name. Detaching a
 * device unregisters its camera. The permission answer comes back as a broadcast with
 * BaseActivity's action, limited to this app's package, so whoever listens for that action gets
 * the result.
 */
package com.cysavan.presentation.service

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.mediaengine.MediaEngineConstant
import com.cysavan.mediaengine.engines.A928USBCameraEngine
import com.cysavan.mediaengine.engines.CameraPlugin
import com.cysavan.mediaengine.engines.F400USBCameraEngine
import com.cysavan.mediaengine.engines.ROKIDUSBCameraEngine
import com.cysavan.mediaengine.engines.USBCameraEngine
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils

/**
 * The USB cameras of a call, outside a screen: the same permission request and engine choice as
 * BaseActivity's, for the call's data manager.
 */
internal object UsbModelManager {
    /**
     * The UsbManager is fetched from the app context on every access instead of being kept.
     */
    private val usbManager: UsbManager
        get() = LeiaBoxUtils.getContext().getSystemService(Context.USB_SERVICE) as UsbManager

    fun checkUsbPermission(device: UsbDevice) {
        // A device that already has permission gets no request, so no dialog appears for it.
        if (!usbManager.hasPermission(device)) {
            val context = LeiaBoxUtils.getContext()
            val intent = PendingIntent.getBroadcast(context, BaseActivity.REQ_PERMISSION_USB,
                Intent(BaseActivity.ACTION_USB_PERMISSION).setPackage(context.packageName), PendingIntent.FLAG_IMMUTABLE)
            usbManager.requestPermission(device, intent)
        }
    }

    fun enableUsbCamera(device: UsbDevice, context: Context) {
        val productName = DeviceUtil.usbDeviceName(device)
        DebugUtils.logI("enableUsbCamera productName:$productName", 1)
        // The first match wins: F400 and A928 are matched anywhere in the name, ROKID only as a
        // prefix, and any other name gets the generic USB engine.
        val camera = when {
            productName.contains(MediaEngineConstant.USB_PRODUCT_F400) -> F400USBCameraEngine(context, device)
            productName.contains(MediaEngineConstant.USB_PRODUCT_A928) -> A928USBCameraEngine(context, device)
            productName.startsWith(MediaEngineConstant.USB_PRODUCT_ROKID) -> ROKIDUSBCameraEngine(context, device)
            else -> USBCameraEngine(context, device)
        }
        CameraPlugin.getInstance().registerCameraAtHead(camera)
    }

    fun disableUsbCamera(device: UsbDevice) {
        CameraPlugin.getInstance().unRegisterUSBCamera(device)
    }

    /** Each attached UVC device: permission asked for and camera registered; then [callback]. */
    fun scanAttachedDevice(callback: () -> Unit) {
        // Permission is requested but not awaited, so each camera is registered before the user
        // answers. The callback runs after the loop, even when no UVC device is attached.
        usbManager.deviceList.values.filter { DeviceUtil.isUVC(it) }.forEach {
            checkUsbPermission(it)
            enableUsbCamera(it, LeiaBoxUtils.getContext())
        }
        callback()
    }
}
