package com.cysavan.mediaengine.engines;

import android.hardware.usb.UsbDevice;

import com.miriren.common.utils.XLog;
import com.cysavan.mediaengine.api.ICameraEngine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The cameras a call or a recording can choose from (phone cameras, USB cameras, external
 * sources), which of them is chosen, and the screen capture engine.
 */
public class CameraPlugin {
    private static final String TAG = "CameraPlugin";

    private static final CameraPlugin INSTANCE = new CameraPlugin();

    private final List<ICameraEngine> cameraList = new CopyOnWriteArrayList<>();
    private int cameraIndex = -1;
    private ScreenCaptureEngine screenCapture;

    private CameraPlugin() {
    }

    public static CameraPlugin getInstance() {
        return INSTANCE;
    }

    public List<ICameraEngine> getCameraList() {
        return cameraList;
    }

    /**
     * The position of the chosen camera in the list, -1 before one is chosen.
     */
    public int getCameraIndex() {
        return cameraIndex;
    }

    public synchronized void registerCamera(ICameraEngine engine) {
        if (engine != null && !cameraList.contains(engine)) {
            cameraList.add(engine);
            XLog.i(TAG, "registerCamera %s, count %d", engine.getInfo(), cameraList.size());
        }
    }

    /**
     * A newly plugged camera goes first, so that it is the one offered first.
     */
    public synchronized void registerCameraAtHead(ICameraEngine engine) {
        if (engine != null && !cameraList.contains(engine)) {
            cameraList.add(0, engine);
            if (cameraIndex >= 0) {
                cameraIndex++;
            }
            XLog.i(TAG, "registerCameraAtHead %s, count %d", engine.getInfo(), cameraList.size());
        }
    }

    public synchronized void unRegisterCamera(ICameraEngine engine) {
        int index = cameraList.indexOf(engine);
        if (index < 0) {
            return;
        }
        cameraList.remove(index);
        if (index == cameraIndex) {
            cameraIndex = -1;
        } else if (index < cameraIndex) {
            cameraIndex--;
        }
    }

    /**
     * Removes the USB camera engine of a device that was unplugged.
     */
    public synchronized void unRegisterUSBCamera(UsbDevice device) {
        for (ICameraEngine engine : cameraList) {
            if (engine instanceof USBCameraEngine
                    && ((USBCameraEngine) engine).getDeviceId() == device.getDeviceId()) {
                engine.closeCamera();
                unRegisterCamera(engine);
            }
        }
    }

    /**
     * Chooses the camera at position; null when there is none there.
     */
    public synchronized ICameraEngine chooseCameraEngine(int position) {
        if (position < 0 || position >= cameraList.size()) {
            return null;
        }
        cameraIndex = position;
        return cameraList.get(position);
    }

    /**
     * With next false, the chosen camera (the first one when none is chosen yet); with next true,
     * the one after it, wrapping round. Null when no camera is registered.
     */
    public synchronized ICameraEngine nextCameraEngine(boolean next) {
        if (cameraList.isEmpty()) {
            return null;
        }
        if (cameraIndex < 0 || cameraIndex >= cameraList.size()) {
            return chooseCameraEngine(0);
        }
        return chooseCameraEngine(next ? (cameraIndex + 1) % cameraList.size() : cameraIndex);
    }

    public ScreenCaptureEngine getScreenCapture() {
        return screenCapture;
    }

    public void setScreenCapture(ScreenCaptureEngine screenCapture) {
        this.screenCapture = screenCapture;
    }
}
