/*
 * Runs a USB UVC camera that also reports key presses and IMU samples, reusing the state fields of
 * USBCameraEngine. openCamera maps a quality level to a requested size and registers a USBMonitor.
 * The monitor's listener requests permission for the first UVC device attached. onConnect then
 * opens a UVCCamera, fits the preview size, starts preview with a frame callback, and starts the
 * key and IMU streams. Frames go to onNewFrameListener, keys to OnKeyEventListener, and gyroscope,
 * accelerometer and magnetic readings to ImuDataCallback. mUVCCamera is read and replaced only
 * under mSync, and closeCamera stops preview, unregisters the monitor and releases the camera and
 * texture.
 */
package com.cysavan.mediaengine.engines;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.view.KeyEvent;

import com.drasarex.usb.IImuData;
import com.drasarex.usb.IKeyEvent;
import com.drasarex.usb.Size;
import com.drasarex.usb.USBMonitor;
import com.drasarex.usb.UVCCamera;
import com.miriren.common.utils.XLog;
import com.cysavan.mediaengine.MediaEngineConstant;
import com.cysavan.mediaengine.vslam.ImuDataCallback;
import com.cysavan.publiclib.utils.DeviceUtil;

import java.util.List;

public class ROKIDUSBCameraEngine extends USBCameraEngine {
    private final String TAG = "ROKIDUSBCameraEngine";
    private OnKeyEventListener mOnKeyEventListener = null;

    /**
     * Scratch arrays, each holding x, y, z, that are overwritten on every IMU sample of type 0
     * before being handed to imuDataCallback.
     */
    private float[] magnitudeValues = new float[3];//磁力值
    private float[] accelerometerValues = new float[3];//加速度值
    private float[] gyscopeValues = new float[3];//陀螺仪数值

    /**
     * May be null; samples are then still copied into the arrays above but go nowhere.
     */
    private ImuDataCallback imuDataCallback;//数据返回监听


    /**
     * Set by setOrientation and read by the frame callback in this class. The superclass keeps its
     * own private copy, which this class never updates.
     */
    private int preViewRotation = 0;
    public interface OnKeyEventListener {
        void onKeyDown(int keyCode, KeyEvent keyEvent);

        void onKeyUp(int keyCode, KeyEvent keyEvent);
    }

    public ROKIDUSBCameraEngine(Context context, UsbDevice device) {
        super(context, device);
    }

    @Override
    public int getDeviceId() {
        return mUsbDevice.getDeviceId();
    }

    public void setOnKeyEventListener(OnKeyEventListener listener) {
        this.mOnKeyEventListener = listener;
    }

    public void setImuDataCallback(ImuDataCallback callback){
        imuDataCallback = callback;
    }

    /**
     * Maps a quality level to a requested size: 1 gives 1280x720, 2 gives 1920x1080, and any other
     * value leaves the current size unchanged. The result is only a request; selectPreviewSize
     * later replaces it with a size the camera lists.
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
     * Records the requested size and registers a fresh monitor. The camera itself is created later
     * in onConnect, after permission is granted. mUVCCamera is null here unless a camera from an
     * earlier connection is still stored, and only that camera is restarted. Always returns 0.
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
                XLog.i(TAG, "openCamera startPreview");
                mUVCCamera.startPreview();
            } else {
                XLog.i(TAG, "openCamera mUVCCamera == null");
            }
        }
        XLog.i(TAG, "openCamera finish");
        return 0;
    }

    /**
     * Clears inUse, then under mSync stops preview, unregisters the monitor, closes the camera
     * through releaseCamera, drops the monitor and releases the preview texture. A later
     * openCamera builds a new USBMonitor. Always returns 0.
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
            XLog.i(TAG, "closeCamera finish");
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

    /**
     * Drives the camera lifecycle from USB events: attach leads to a permission request and
     * connect builds and starts the camera. Detach, disconnect and cancel reset hasAttach so the
     * next attached UVC device can be claimed.
     */
    private USBMonitor.OnDeviceConnectListener mDeviceListener = new USBMonitor.OnDeviceConnectListener() {

        @Override
        public void onAttach(UsbDevice device) {
            XLog.i(TAG, "onAttach");
            // hasAttach lets only the first UVC device attached while it is false get a permission
            // request.
            if (!hasAttach && DeviceUtil.isUVC(device)) {
                hasAttach = true;
                if (mUSBMonitor != null) {
                    mUSBMonitor.requestPermission(device);
                } else {
                    XLog.i(TAG, "onAttach mUSBMonitor == null");
                }
            }
        }

        @Override
        public void onDettach(UsbDevice device) {
            // Detach events for other USB devices are ignored, so only removing this engine's own
            // device unregisters it from CameraPlugin.
            if (device.getDeviceId() != getDeviceId()) {
                return;
            }
            hasAttach = false;
            XLog.i(TAG, "onDettach");
            CameraPlugin.getInstance().unRegisterCamera(ROKIDUSBCameraEngine.this);
        }

        @Override
        public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock block, boolean createNew) {
            XLog.i(TAG, "onConnect");
            // Closes any camera still stored from an earlier connection before the new one is
            // built, so at most one is held.
            releaseCamera();

            UVCCamera camera = new UVCCamera();
            try {
                camera.open(block);
            } catch (Exception e) {
                XLog.e(TAG, e.toString());
                // Any open failure ends setup here.
                destroyUnusedCamera(camera);
                return;
            }

            try {
                // selectPreviewSize may rewrite preViewWidth and preViewHeight, and the frame
                // callback sizes its buffers from those same fields, so the size set on the camera
                // and the size copied per frame agree.
                selectPreviewSize(camera);
                camera.setPreviewSize(preViewWidth, preViewHeight, 1);
                XLog.i(TAG, "set preview size: %d %d", preViewWidth, preViewHeight);
            } catch (Exception ex) {
                XLog.e(TAG, ex.toString());
                destroyUnusedCamera(camera);
                return;
            }

            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
            }
            // The new texture replaces any earlier one as the preview target; the app receives
            // frames only through the frame callback below.
            mSurfaceTexture = new SurfaceTexture(-1);
            camera.setPreviewTexture(mSurfaceTexture);
            camera.setFrameCallback((frame, planes) -> {
                if (onNewFrameListener != null) {
                    // The frame is 4:2:0 with 1.5 bytes per pixel. At 1280x720 that is a
                    // 921600-byte Y plane plus 460800 interleaved chroma bytes, for 1382400 in
                    // all. The buffers are allocated on the first frame and again when the size
                    // changes.
                    int length = preViewWidth * preViewHeight;
                    int length2 = length / 2;
                    if (yuvData == null || yuvData.length != length + length2) {
                        yuvData = new byte[length + length2];
                    }
                    // Copies the luma plane into the front of yuvData.
                    frame.get(yuvData, 0, length);

                    if (uvData == null || uvData.length != length2) {
                        uvData = new byte[length2];
                    }
                    // Takes the chroma bytes into uvData, which the loop below writes back after
                    // the luma plane.
                    frame.get(uvData, 0, length2);

                    // Swaps the two bytes of every chroma pair while copying them, so source bytes
                    // a, b land as b, a at offsets length + i and length + i + 1.
                    for (int i = 0; i < length2; i += 2) {
                        yuvData[length + i] = uvData[i + 1];
                        yuvData[length + i + 1] = uvData[i];
                    }
                    // PORTRAIT is reported as 270 and every other orientation as 0; the pixels
                    // themselves are not rotated.
                    int outputOrientation = preViewRotation == MediaEngineConstant.ScreenOrientation.PORTRAIT ? 270 : 0;
                    onNewFrameListener.onNewFrame(yuvData, preViewWidth, preViewHeight, outputOrientation);
                }
            }, 5);

            XLog.i(TAG, "onConnect startPreview");
            // Preview starts before the key and IMU streams, so if setEis or startKeyImu then
            // throws, an already started camera is closed below.
            camera.startPreview();
            try {
                camera.setEis(true);
                camera.startKeyImu(new IKeyEvent() {
                    @Override
                    public void onKeyDown(int keyCode, KeyEvent keyEvent) {
                        XLog.i(TAG, "onKeyDown: %d", keyCode);
                        if (ROKIDUSBCameraEngine.this.mOnKeyEventListener != null) {
                            ROKIDUSBCameraEngine.this.mOnKeyEventListener.onKeyDown(keyCode, keyEvent);
                        }else {
                            XLog.i(TAG, "mOnKeyEventListener == null");
                        }
                    }

                    @Override
                    public void onKeyUp(int keyCode, KeyEvent keyEvent) {
                        XLog.i(TAG, "onKeyUp: %d", keyCode);
                        // Unlike onKeyDown, a key-up with no listener is dropped without a log.
                        if (ROKIDUSBCameraEngine.this.mOnKeyEventListener != null) {
                            ROKIDUSBCameraEngine.this.mOnKeyEventListener.onKeyUp(keyCode, keyEvent);
                        }
                    }
                }, new IImuData() {
                    @Override
                    public void onImuData(float[] imuData, long timeStamp, int sensorType) {
                        // Only samples of type 0 are used; each must carry at least nine floats,
                        // with the gyroscope at 0 to 2, the accelerometer at 3 to 5 and the
                        // magnetic field at 6 to 8.
                        if (sensorType == 0) {
                            // Samples that arrive after detach, disconnect or cancel has cleared
                            // hasAttach are dropped.
                            if (hasAttach) {
                                System.arraycopy(imuData, 6, magnitudeValues, 0, magnitudeValues.length);
                                System.arraycopy(imuData, 3, accelerometerValues, 0, accelerometerValues.length);
                                System.arraycopy(imuData, 0, gyscopeValues, 0, gyscopeValues.length);
                                // Readings go out in the order gyroscope, magnetic, accelerometer,
                                // from the same arrays reused for every sample.
                                if(imuDataCallback != null){
                                    imuDataCallback.onGyroscopeChanged(gyscopeValues[0], gyscopeValues[1], gyscopeValues[2]);
                                    imuDataCallback.onMagneticValues(magnitudeValues[0], magnitudeValues[1], magnitudeValues[2]);
                                    imuDataCallback.onAccelerometerChanged(accelerometerValues[0], accelerometerValues[1], accelerometerValues[2]);
                                }
                            }
                        }
                    }

                    // Light, gravity, linear-acceleration and relative data from the camera are
                    // ignored.
                    @Override
                    public void onLightSensorData(float data) {

                    }

                    @Override
                    public void onGravityData(float[] floats) {

                    }

                    @Override
                    public void onLinearAccData(float[] floats) {

                    }

                    @Override
                    public void onRelativeData(double[] doubles) {

                    }
                });
                XLog.i(TAG, "set preview size: %d %d", preViewWidth, preViewHeight);
            } catch (Exception ex) {
                XLog.i(TAG, ex.toString());
                // stopKeyImu has its own try, so a failure there still lets the camera be closed
                // and destroyed.
                try {
                    camera.stopKeyImu();
                } catch (Exception e) {

                }
                destroyUnusedCamera(camera);
                return;
            }
            // The camera becomes visible to open, close and release only after the preview and the
            // key/IMU streams have started. If any of those throws, it is closed and not stored.
            synchronized (mSync) {
                mUVCCamera = camera;
            }
        }

        @Override
        public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock block) {
            // Stops key/IMU delivery and closes the camera through releaseCamera, then clears
            // hasAttach so a later attach can request permission again.
            XLog.i(TAG, "onDisconnect");
            releaseCamera();
            hasAttach = false;
        }

        @Override
        public void onCancel(UsbDevice device) {
            // Only clears hasAttach, so the next UVC attach can request permission again.
            XLog.i(TAG, "onCancel");
            hasAttach = false;
        }
    };

    /**
     * Stops key/IMU delivery before closing and destroying the stored camera. Any exception is
     * swallowed and mUVCCamera is still cleared, so a failed close never leaves the camera stored.
     * Does nothing when no camera is stored.
     */
    private void releaseCamera() {
        synchronized (mSync) {
            if (mUVCCamera != null) {
                try {
                    mUVCCamera.stopKeyImu();
                    mUVCCamera.close();
                    mUVCCamera.destroy();
                } catch (Exception e) {

                }
                mUVCCamera = null;
                XLog.i(TAG, "releaseCamera finish");
            }
        }
    }

    /**
     * Closes a camera that was never stored in mUVCCamera, on the failure paths of onConnect;
     * errors are logged, not thrown.
     */
    private void destroyUnusedCamera(UVCCamera camera) {
        try {
            camera.close();
            camera.destroy();
        } catch (Exception e) {
            XLog.e(TAG, e.toString());
        }
    }

    /**
     * Picks the supported preview size matching the requested one, else one with the same aspect ratio,
     * else the first supported size.
     * @param camera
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
                    // Same aspect ratio is tested by cross-multiplying, with no division. For a
                    // 1280x720 request, 1920x1080 gives 1920*720 = 1382400 and 1080*1280 =
                    // 1382400, so it matches.
                    if (size.width * preViewHeight == size.height * preViewWidth) {
                        if (selectSize == null) {
                            selectSize = size;
                        } else {
                            // Among same-ratio sizes the width nearest the request wins and a tie
                            // keeps the earlier one. For 1280x720, a 640x360 listed before
                            // 1920x1080 is kept, since both are 640 away.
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
