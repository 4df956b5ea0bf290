package com.cysavan.example

import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.mediaengine.engines.CameraPlugin
import com.drasarex.usb.Size
import com.drasarex.usb.USBMonitor
import com.miriren.common.enginer.LeiaBoxEngine
import org.robolectric.Shadows.shadowOf
import standin.engine.EngineClient

/**
 * The `usb-camera` job: a UVC camera named [product] is plugged in; with the host's USB auto
 * preview on, in a talking call with a callee the SDK finds the camera, registers it first and
 * opens it; then the camera is unplugged and the SDK's answer is shown. With no camera plugged in,
 * the SDK opens the phone's camera instead.
 */
class UsbCameraJob(private val stage: Stage, private val product: String) {
    private val activity = stage.activity
    private val usb = activity.getSystemService(Context.USB_SERVICE) as UsbManager
    lateinit var device: UsbDevice
    private var plugged = false
    /** The frame sizes the camera offers (no 1280x720, which the SDK asks for first). */
    val sizes = listOf(Size(640, 480, 1), Size(1920, 1080, 1))
    lateinit var screen: android.app.Activity
    lateinit var other: EngineClient
    val me: String get() = LeiaBoxEngine.getInstance().accountManager().userInfo.userID

    /** What the other party's engine shows of this user's video. */
    fun seenVideo() = other.session(other.current())?.members?.get(me)?.video == true

    /** The system's part: a UVC camera plugged in, listed by the USB service (the app allowed to use it) and by the USB library with its sizes. */
    fun plugIn() {
        val video = UsbInterface(0, 0, "Video Control", UsbConstants.USB_CLASS_VIDEO, 1, 0)
        val config = UsbConfiguration(1, "", 0x80, 250).apply { setInterfaces(arrayOf(video)) }
        device = UsbDevice.Builder("/dev/bus/usb/001/002", 0x0c45, 0x6366, UsbConstants.USB_CLASS_MISC, 2, 1, "Camera maker",
            product, "1.00", arrayOf(config), "0001", false, false, false, false, true)
            .build(object : android.hardware.usb.IUsbSerialReader.Stub() { override fun getSerial(packageName: String) = "0001" })
        shadowOf(usb).addOrUpdateUsbDevice(device, true)
        USBMonitor.attach(device, *sizes.toTypedArray())
        plugged = true
        activity.report("plugged in: $product, a UVC camera offering $sizes; USB devices listed ${usb.deviceList.values.map { it.productName }}")
    }

    /** The host's setting, then a call to [callee] that talks; the SDK opens the USB camera, or the phone's when none is plugged in. */
    fun talk(callee: String) {
        MiriRenPS.instance.setUSBAutoPreviewMode(true)
        // The system's part: the phone has a back and a front camera too.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, android.hardware.Camera.CameraInfo().apply { facing = 0; orientation = 90 })
        org.robolectric.shadows.ShadowCamera.addCameraInfo(1, android.hardware.Camera.CameraInfo().apply { facing = 1; orientation = 270 })
        LiveCallJobs(stage).talking(callee).let { (s, o) -> screen = s; other = o }
        stage.waitFor(if (plugged) "the USB camera open at one of its sizes" else "the phone's camera open", 20_000) { MediaEngineHolder.getInstance().cameraEngine?.let { e ->
            e.inUse() && (!plugged || e.info == product && sizes.any { it.width == e.preViewWidth && it.height == e.preViewHeight }) } == true }
        stage.waitFor("the video at the other party") { seenVideo() }
        activity.report("cameras: " + CameraPlugin.getInstance().cameraList.joinToString { it.info })
        activity.report(inUse())
        stage.picture(screen, "usb-camera")
    }

    /** The system's part: the camera unplugged, reported by the USB library and by the system's broadcast. */
    fun unplug() {
        shadowOf(usb).removeUsbDevice(device)
        USBMonitor.detach(device)
        activity.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device))
        stage.waitFor("the USB camera to go") { CameraPlugin.getInstance().cameraList.none { it.info == product } }
        stage.waitFor("the camera's state") { MiriRenPS.callingState.isCameraEnable }
        activity.report("unplugged: cameras " + CameraPlugin.getInstance().cameraList.joinToString { it.info } + "; " + inUse())
        stage.picture(screen, "usb-camera-unplugged")
    }

    /** The camera engine in use, the calling state's camera and what the other party sees. */
    private fun inUse() = "in use: " + (MediaEngineHolder.getInstance().cameraEngine?.let {
        "${it.javaClass.simpleName} ${it.info} ${it.preViewWidth}x${it.preViewHeight} open ${it.inUse()}"
    } ?: "none") + "; camera open ${MiriRenPS.callingState.isCameraOpen} enable ${MiriRenPS.callingState.isCameraEnable}; " +
        "${other.userId} sees video ${if (seenVideo()) "on" else "off"}"

    fun run(callee: String, plug: Boolean) {
        if (plug) plugIn()
        talk(callee)
        if (plug) unplug()
        stage.jobs.endCall()
        other.close()
    }
}
