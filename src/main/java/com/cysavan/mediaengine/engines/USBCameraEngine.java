/*
 * Runs a generic USB UVC camera and delivers its preview frames to onNewFrameListener as 4:2:0
 * byte buffers. openCamera maps a quality level to a requested size and registers a USBMonitor.
 * The monitor's listener requests permission for the first UVC device attached, and onConnect
 * opens a UVCCamera, fits the size to one the camera lists, sets a frame callback and starts
 * preview. mSync guards the stored camera. The protected fields are shared with subclasses that
 * reuse this state.
 */
package com.cysavan.mediaengine.engines;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;

import com.drasarex.usb.Size;
import com.drasarex.usb.USBMonitor;
import com.drasarex.usb.UVCCamera;
import com.miriren.common.utils.XLog;
import com.cysavan.mediaengine.MediaEngineConstant;
import com.cysavan.mediaengine.api.AbstractCameraEngine;
import com.cysavan.publiclib.utils.DeviceUtil;

import java.util.List;

public class USBCameraEngine extends AbstractCameraEngine {
    private final String TAG = "USBCameraEngine";
    protected final Context mContext;
    protected final UsbDevice mUsbDevice;
    /**
     * Guards mUVCCamera between the engine's calls and the USB callbacks.
     */
    protected final Object mSync = new Object();
    protected USBMonitor mUSBMonitor;
    protected UVCCamera mUVCCamera;
    protected SurfaceTexture mSurfaceTexture;

    /**
     * Frame buffers that are reused across frames and reallocated only when the preview size
     * changes.
     */
    protected byte[] yuvData;
    protected byte[] uvData;
    /**
     * True once a UVC device has been claimed for a permission request. It blocks further requests
     * until detach, disconnect or cancel clears it.
     */
    protected boolean hasAttach = false;

    /**
     * Read by the frame callback: PORTRAIT gives a reported rotation of 270, and any other value
     * gives 0.
     */
    private int preViewRotation = 0;

    public USBCameraEngine(Context context, UsbDevice device) {
        mContext = context;
        mUsbDevice = device;
    }

    public int getDeviceId() {
        return mUsbDevice.getDeviceId();
    }

    /**
     * 1 requests 1280x720 and 2 requests 1920x1080; other values keep the current size.
     * selectPreviewSize may still replace it.
     */
    private void initUsbCameraParam(int value) {
        switch (value) {
            case 1:
                preViewWidth = 1280;
                preViewHeight = 720;
                break;
            case 2:
                preViewWidth = 1920;
                preViewHeight = 1080;
                break;
            default:
                break;
        }
        XLog.i(TAG, "initUsbCameraParam: %d %d %d", value, preViewWidth, preViewHeight);
    }

    /**
     * Registers a new monitor on each call. The camera appears later through onConnect, so preview
     * starts here only if a camera from an earlier connection is still stored. Always returns 0.
     */
    @Override
    public int openCamera(int quality, SurfaceTexture texture) {
        XLog.i(TAG, "openCamera");
        inUse = true;
        initUsbCameraParam(quality);
        mUSBMonitor = new USBMonitor(mContext, mDeviceListener);
        mUSBMonitor.register();
        synchronized (mSync) {
            if (mUVCCamera != null) {
                mUVCCamera.startPreview();
            }
        }
        return 0;
    }

    /**
     * Under mSync, stops preview, unregisters and drops the monitor, then releases the camera and
     * the preview texture. Always returns 0.
     */
    @Override
    public int closeCamera() {
        XLog.i(TAG, "closeCamera");
        inUse = false;
        synchronized (mSync) {
            if (mUVCCamera != null) {
                mUVCCamera.stopPreview();
            }
            if (mUSBMonitor != null) {
                mUSBMonitor.unregister();
            }
            releaseCamera();
            if (mUSBMonitor != null) {
                mUSBMonitor = null;
            }
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
                mSurfaceTexture = null;
            }
        }
        return 0;
    }

    @Override
    public String getInfo() {
        return DeviceUtil.usbDeviceName(mUsbDevice);
    }

    @Override
    public void setOrientation(int orientation) {
        preViewRotation = orientation;
    }

    private USBMonitor.OnDeviceConnectListener mDeviceListener = new USBMonitor.OnDeviceConnectListener() {

        @Override
        public void onAttach(UsbDevice device) {
            XLog.i(TAG, "onAttach");
            if (!hasAttach && DeviceUtil.isUVC(device)) {
                hasAttach = true;
                if (mUSBMonitor != null) {
                    mUSBMonitor.requestPermission(device);
                }
            }
        }

        @Override
        public void onDettach(UsbDevice device) {
            // Only the detach of this engine's own device unregisters it from CameraPlugin.
            if (device.getDeviceId() != getDeviceId()) {
                return;
            }
            hasAttach = false;
            XLog.i(TAG, "onDettach");
            CameraPlugin.getInstance().unRegisterCamera(USBCameraEngine.this);
        }

        @Override
        public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock block, boolean createNew) {
            XLog.i(TAG, "onConnect");
            // Closes any camera from an earlier connection before the new one is built.
            releaseCamera();
            UVCCamera camera = new UVCCamera();
            try {
                camera.open(block);
            } catch (Exception e) {
                XLog.e(TAG, e.toString());
                // Any open failure ends setup here.
                camera.close();
                camera.destroy();
                return;
            }

            try {
                // The chosen size is written back to preViewWidth and preViewHeight, which the
                // frame callback also uses to size its buffers.
                selectPreviewSize(camera);
                camera.setPreviewSize(preViewWidth, preViewHeight, 1);
                XLog.i(TAG, "set preview size: %d %d", preViewWidth, preViewHeight);
            } catch (Exception ex) {
                XLog.e(TAG, ex.toString());
                camera.close();
                camera.destroy();
                return;
            }

            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
            }
            mSurfaceTexture = new SurfaceTexture(-1);
            camera.setPreviewTexture(mSurfaceTexture);
            camera.setFrameCallback((frame, planes) -> {
                if (onNewFrameListener != null) {
                    // Example at 1920x1080: 2073600 luma bytes plus 1036800 chroma bytes. The
                    // buffers are allocated on the first frame and again when the size changes.
                    int length = preViewWidth * preViewHeight;
                    // Chroma takes half the luma count, giving 1.5 bytes per pixel in all.
                    int length2 = length / 2;
                    if (yuvData == null || yuvData.length != length + length2) {
                        yuvData = new byte[length + length2];
                    }
                    frame.get(yuvData, 0, length);

                    if (uvData == null || uvData.length != length2) {
                        uvData = new byte[length2];
                    }
                    // Takes the chroma bytes into uvData, which the loop then copies after the
                    // luma plane.
                    frame.get(uvData, 0, length2);

                    // Each chroma pair is written back in swapped order, so bytes a, b become b,
                    // a.
                    for (int i = 0; i < length2; i += 2) {
                        yuvData[length + i] = uvData[i + 1];
                        yuvData[length + i + 1] = uvData[i];
                    }
                    int outputOrientation = preViewRotation == MediaEngineConstant.ScreenOrientation.PORTRAIT ? 270 : 0;
                    onNewFrameListener.onNewFrame(yuvData, preViewWidth, preViewHeight, outputOrientation);
                }
            }, 5);
            camera.startPreview();
            // The camera is stored only after preview has started, and the failure paths above
            // return without storing it.
            synchronized (mSync) {
                mUVCCamera = camera;
            }
        }

        @Override
        public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock block) {
            XLog.i(TAG, "onDisconnect");
            releaseCamera();
            hasAttach = false;
        }

        @Override
        public void onCancel(UsbDevice device) {
            XLog.i(TAG, "onCancel");
            hasAttach = false;
        }
    };

    /**
     * Closes and destroys the stored camera; exceptions are swallowed and the finally block still
     * clears mUVCCamera.
     */
    private void releaseCamera() {
        synchronized (mSync) {
            if (mUVCCamera != null) {
                try {
                    mUVCCamera.close();
                    mUVCCamera.destroy();
                } catch (Exception e) {

                } finally {
                    mUVCCamera = null;
                }
            }
        }
    }

    /**
     * An exact match to the request ends the search. Otherwise the same-ratio size with the
     * nearest width wins, the earlier one on a tie, and with neither the first listed size is
     * used. Example: requesting 1920x1080 from 640x480 and 1280x720 picks 1280x720, since
     * 1280*1080 = 1382400 = 720*1920 while 640*1080 = 691200 differs from 480*1920 = 921600.
     */
    private void selectPreviewSize(UVCCamera camera) {
        if (camera != null) {
            //size of usb camera's preview
            Size selectSize = null;
            String supportedSize = camera.getSupportedSize();
            XLog.i(TAG, "usb camera support size str: %s", supportedSize);
            List<Size> usbCameraSupportSizeList = camera.getSupportedSizeList();
            for (Size size : usbCameraSupportSizeList) {
                XLog.i(TAG, "usb camera support size: %d %d %d", size.width, size.height, size.frame_type);
                if (size.width == preViewWidth && size.height == preViewHeight) {
                    selectSize = size;
                    break;
                } else {
                    if (size.width * preViewHeight == size.height * preViewWidth) {
                        if (selectSize == null) {
                            selectSize = size;
                        } else {
                            if (Math.abs(selectSize.width - preViewWidth) > Math.abs(size.width - preViewWidth)) {
                                selectSize = size;
                            }
                        }
                    }
                }
            }

            if (null != selectSize) {
                preViewWidth = selectSize.width;
                preViewHeight = selectSize.height;
            } else {
                if (usbCameraSupportSizeList != null) {
                    preViewWidth = usbCameraSupportSizeList.get(0).width;
                    preViewHeight = usbCameraSupportSizeList.get(0).height;
                    XLog.i(TAG, "special device");
                }
            }
        }
    }
}
