/*
 * Keeps one CameraManager and one camera id, both set by init and read by open, close and the
 * torch callback, so init has to run first. Until init finds a back-facing camera with a flash,
 * open and close do nothing. Torch events are filtered to that id and handed to the listener on
 * the main looper.
 */
package com.cysavan.presentation.utils

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.Looper
import com.miriren.common.utils.XLog

/**
 * The torch of the back camera, used while no video runs (a camera in use lights it itself); the
 * listener hears each change of the torch, whoever made it.
 */
object FlashUtils {
    private const val TAG = "FlashUtils"

    interface FlashLightStateChanged {
        fun onFlashLightStateChanged(onOff: Boolean)
    }

    private var cameraManager: CameraManager? = null
    private var cameraId: String? = null
    private var listener: FlashLightStateChanged? = null

    private val torchCallback = object : CameraManager.TorchCallback() {
        override fun onTorchModeChanged(id: String, enabled: Boolean) {
            if (id == cameraId) listener?.onFlashLightStateChanged(enabled)
        }
    }

    @JvmStatic
    fun init(context: Context) {
        // A second init first turns off and unregisters the earlier setup, so the callback is not
        // left registered twice.
        releaseFlashLight()
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as? CameraManager ?: return
        cameraManager = manager
        // A null id, from no matching camera or an error while reading characteristics, makes open
        // and close no-ops, though the torch callback is still registered below.
        cameraId = try {
            manager.cameraIdList.firstOrNull {
                val c = manager.getCameraCharacteristics(it)
                c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true &&
                    c.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK
            }
        } catch (e: Exception) {
            XLog.e(TAG, "no camera: %s", e.message)
            null
        }
        manager.registerTorchCallback(torchCallback, Handler(Looper.getMainLooper()))
    }

    @JvmStatic
    fun setFlashChangeStateListener(listener: FlashLightStateChanged?) {
        this.listener = listener
    }

    @JvmStatic
    fun open() = setTorch(true)

    @JvmStatic
    fun close() = setTorch(false)

    private fun setTorch(on: Boolean) {
        // A failed setTorchMode, for example while the camera is busy, is only logged and the
        // listener hears nothing.
        val id = cameraId ?: return
        try {
            cameraManager?.setTorchMode(id, on)
        } catch (e: Exception) {
            XLog.e(TAG, "torch %b: %s", on, e.message)
        }
    }

    /** Turns the torch off and stops listening. */
    @JvmStatic
    fun releaseFlashLight() {
        close()
        cameraManager?.unregisterTorchCallback(torchCallback)
        cameraManager = null
        cameraId = null
    }
}
