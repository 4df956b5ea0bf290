/*
 * Drives one USB UVC camera as an AbstractCameraEngine. openCamera sets a target preview size from
 * a level and registers a USBMonitor. The listener then requests permission for the first UVC
 * device that attaches. onConnect opens a UVCCamera, matches a supported size, gives it a fresh
 * SurfaceTexture and installs a frame callback that passes each frame, with chroma pairs swapped,
 * to onNewFrameListener. mSync guards mUVCCamera and mSurfaceTexture across these callbacks and
 * closeCamera.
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
    /**
     * Lock for mUVCCamera and mSurfaceTexture, taken in openCamera, closeCamera, releaseCamera and
     * onConnect; Java locks are reentrant, so closeCamera can call releaseCamera while holding it.
     */
    protected final Object mSync = new Object();
    protected final Context mContext;
    protected final UsbDevice mUsbDevice;
    protected UVCCamera mUVCCamera;
    protected USBMonitor mUSBMonitor;
    protected SurfaceTexture mSurfaceTexture;
    /**
     * Set when permission is requested, so later attach events are ignored until detach,
     * disconnect or cancel clears it.
     */
    protected boolean hasAttach = false;
    /**
     * Only compared with ScreenOrientation.PORTRAIT in the frame callback, to choose between a
     * rotation of 270 and 0.
     */
    private int preViewRotation = 0;
    /**
     * Output frame handed to the listener; the same array is refilled for every frame of the same
     * size, so a listener that keeps a frame must copy it.
     */
    protected byte[] yuvData;
    /**
     * Scratch copy of the chroma bytes, needed because the swap writes the pairs back into
     * yuvData.
     */
    protected byte[] uvData;

    public USBCameraEngine(Context context, UsbDevice device) {
        mContext = context;
        mUsbDevice = device;
    }

    public int getDeviceId() {
        return mUsbDevice.getDeviceId();
    }

    /**
     * Level 1 asks for 1280x720 and level 2 for 1920x1080; any other level leaves the current
     * size. These are only targets, which selectPreviewSize may replace with a size the camera
     * lists.
     */
    private void initUsbCameraParam(int level) {
        switch (level) {
            case 1:
                preViewWidth = 1280;
                preViewHeight = 720;
                break;
            case 2:
                preViewWidth = 1920;
                preViewHeight = 1080;
                break;
        }
        XLog.i(TAG, "initUsbCameraParam: %d %d %d", level, preViewWidth, preViewHeight);

    }

    /**
     * Returns 0 at once; the camera itself is built later in the listener's onConnect. The
     * startPreview here only runs if a camera from an earlier connection is still held.
     */
    @Override
    public int openCamera(int previewLevel, SurfaceTexture texture) {
        XLog.i(TAG, "openCamera");
        inUse = true;
        initUsbCameraParam(previewLevel);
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
     * Preview is stopped before the monitor is unregistered and the camera released. The texture
     * is released last and nulled, so the next onConnect builds a new one. Returns 0.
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
            // Only the first device that passes the UVC check gets a permission request while
            // hasAttach is set.
            if (!hasAttach && DeviceUtil.isUVC(device)) {
                hasAttach = true;
                if (mUSBMonitor != null) {
                    mUSBMonitor.requestPermission(device);
                }
            }
        }

        @Override
        public void onDettach(UsbDevice device) {
            hasAttach = false;
            XLog.i(TAG, "onDettach");
            // Detach also removes this engine through CameraPlugin's unRegisterCamera.
            CameraPlugin.getInstance().unRegisterCamera(USBCameraEngine.this);
        }

        @Override
        public void onConnect(UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock, final boolean createNew) {
            XLog.i(TAG, "onConnect");
            // Any camera from an earlier connection is closed first, so at most one UVCCamera is
            // held.
            releaseCamera();
            final UVCCamera camera = new UVCCamera();
            try {
                camera.open(ctrlBlock);
            } catch (Exception e) {
                XLog.e(TAG, e.toString());
                // Only UnsupportedOperationException aborts here; other open failures are logged
                // and setup goes on with the same camera.
                if (e instanceof UnsupportedOperationException) {
                    camera.destroy();
                    return;
                }
            }
            try {
                // The size is matched before setPreviewSize, so the camera is asked only for a
                // size it listed. On any failure the camera is destroyed, and mUVCCamera stays
                // null from the release above.
                selectPreviewSize(camera);
                camera.setPreviewSize(preViewWidth, preViewHeight, 1);
                XLog.i(TAG, "set preview size: %d %d", preViewWidth, preViewHeight);
            } catch (Exception e) {
                XLog.e(TAG, e.toString());
                camera.destroy();
                return;
            }
            synchronized (mSync) {
                if (mSurfaceTexture != null) {
                    mSurfaceTexture.release();
                }
                // A new texture is made for each connection, and the old one is released under the
                // lock.
                mSurfaceTexture = new SurfaceTexture(-1);
            }
            camera.setPreviewTexture(mSurfaceTexture);
            camera.setFrameCallback((yuv, type) -> {
                if (onNewFrameListener != null) {
                    // Sizes for a 4:2:0 frame. For 1280x720, ySize is 921600 and uvSize is 460800,
                    // giving 1382400 bytes in total. Both buffers are allocated on the first frame
                    // and reused for later frames of the same size.
                    int ySize = preViewWidth * preViewHeight;
                    int uvSize = ySize / 2;
                    if (yuvData == null || yuvData.length != ySize + uvSize) {
                        yuvData = new byte[ySize + uvSize];
                    }
                    // Luma is copied straight into the front of yuvData. Chroma goes to uvData
                    // first so it can be written back with each byte pair reversed.
                    yuv.get(yuvData, 0, ySize);
                    if (uvData == null || uvData.length != uvSize) {
                        uvData = new byte[uvSize];
                    }
                    yuv.get(uvData, 0, uvSize);
                    // swap the order of each interleaved chroma pair
                    for (int i = 0; i < uvSize; i += 2) {
                        yuvData[ySize + i] = uvData[i + 1];
                        yuvData[ySize + i + 1] = uvData[i];
                    }
                    // Portrait reports 270 degrees; every other setting reports 0.
                    int orientation = 0;
                    if (preViewRotation == MediaEngineConstant.ScreenOrientation.PORTRAIT) {
                        orientation = 270;
                    }
                    onNewFrameListener.onNewFrame(yuvData, preViewWidth, preViewHeight, orientation);
                }
            }, 5);
            camera.startPreview();
            // mUVCCamera is set only after preview has started, so openCamera and closeCamera see
            // either no camera or a fully set-up one.
            synchronized (mSync) {
                mUVCCamera = camera;
            }
        }

        @Override
        public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
            XLog.i(TAG, "onDisconnect");
            releaseCamera();
            // Clearing hasAttach lets the next attach request permission again.
            hasAttach = false;
        }

        @Override
        public void onCancel(UsbDevice device) {
            XLog.i(TAG, "onCancel");
            hasAttach = false;
        }
    };

    /**
     * Closes, then destroys. Exceptions are swallowed and the field is nulled in finally, so a
     * failed close still leaves no camera, and later calls do nothing.
     */
    private void releaseCamera() {
        synchronized (mSync) {
            if (mUVCCamera != null) {
                try {
                    mUVCCamera.close();
                    mUVCCamera.destroy();
                } catch (final Exception e) {
                } finally {
                    mUVCCamera = null;
                }
            }
        }
    }


    /**
     * An exact match with the target wins and ends the loop. Otherwise sizes with the same aspect
     * ratio, tested by cross-multiplying, compete on the closest width. Example: a target of
     * 1920x1080 with 1280x720 and 640x360 listed; both pass because 1280*1080 equals 720*1920, and
     * 1280 (off by 640) beats 640 (off by 1280). With no ratio match, the first listed size is
     * used.
     */
    private void selectPreviewSize(UVCCamera camera) {
        if (camera != null) {
            String previewSizeStr = camera.getSupportedSize();
            XLog.i(TAG, "usb camera support size str: %s", previewSizeStr);
            List<Size> sizeList = camera.getSupportedSizeList();
            Size targetSize = null;
            for (Size temp : sizeList) {
                XLog.i(TAG, "usb camera support size: %d %d %d", temp.width, temp.height, temp.frame_type);
                if (temp.width == preViewWidth && temp.height == preViewHeight) {
                    targetSize = temp;
                    break;
                } else {
                    if (temp.width * preViewHeight == temp.height * preViewWidth) {
                        if (targetSize == null || Math.abs(targetSize.width - preViewWidth) > Math.abs(temp.width - preViewWidth)) {
                            targetSize = temp;
                        }
                    }
                }
            }
            if (targetSize != null) {
                preViewWidth = targetSize.width;
                preViewHeight = targetSize.height;
            } else {
                if (sizeList != null) {
                    preViewWidth = sizeList.get(0).width;
                    preViewHeight = sizeList.get(0).height;
                    XLog.i(TAG, "special device");
                }
            }
        }
    }
}
