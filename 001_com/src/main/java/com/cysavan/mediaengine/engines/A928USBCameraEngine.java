/*
 * Drives a UVC USB camera. openCamera turns a quality level into a requested preview size and
 * registers a USBMonitor, and mDeviceListener answers its events: on attach it asks for
 * permission, and on connect it opens the camera, picks a supported size and installs a frame
 * callback that fills a reused NV-style buffer for onNewFrameListener. On connect it also starts
 * key and IMU streaming, which goes to the registered listeners. The camera is stored in
 * mUVCCamera under mSync only after every setup step succeeds, and closeCamera, onConnect and
 * onDisconnect release it through releaseCamera. preViewWidth and preViewHeight are shared by
 * openCamera, size selection and the frame callback.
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

public class A928USBCameraEngine extends USBCameraEngine {

    private final String TAG = "A928USBCameraEngine";

    private OnKeyEventListener mOnKeyEventListener = null;
    /**
     * While this is null, IMU samples are still copied into the axis arrays but are not passed on.
     */
    private ImuDataCallback imuDataCallback;
    /**
     * Each three-element array is overwritten in place for every IMU sample, one value per axis.
     */
    private float[] magnitudeValues = new float[3];
    private final float[] accelerometerValues = new float[3];
    private final float[] gyroscopesValues = new float[3];

    /**
     * Read by the frame callback on every frame, so a change takes effect from the next frame.
     */
    private int preViewRotation = 0;

    public A928USBCameraEngine(Context context, UsbDevice usbDevice) {
        super(context, usbDevice);
    }

    @Override
    public int getDeviceId() {
        return mUsbDevice.getDeviceId();
    }

    public void setOnKeyEventListener(OnKeyEventListener onKeyEventListener) {
        this.mOnKeyEventListener = onKeyEventListener;
    }

    public void setImuDataCallback(ImuDataCallback imuDataCallback){
        this.imuDataCallback = imuDataCallback;
    }

    /**
     * Only 1 and 2 change the size; any other value keeps the current preViewWidth and
     * preViewHeight. This is just the requested size, which selectPreviewSize may later replace.
     */
    private void initUsbCameraParam(int videoQuality) {
        switch (videoQuality) {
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
        XLog.i(TAG, "initUsbCameraParam: %d %d %d", videoQuality, preViewWidth, preViewHeight);
    }

    @Override
    public int openCamera(int videoQuality, SurfaceTexture st) {
        XLog.i(TAG, "openCamera");
        inUse = true;
        initUsbCameraParam(videoQuality);
        // A new monitor is created and registered on each open, and connect events reach
        // mDeviceListener through it. Preview starts here only if a camera is already held;
        // otherwise onConnect starts it. The method returns 0 in every case.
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

    @Override
    public int closeCamera() {
        XLog.i(TAG, "closeCamera");
        // Tear-down order: stop the preview, unregister the monitor so no further connect events
        // arrive, release the camera, then drop the monitor and free the texture.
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
    public void setOrientation(int rotation) {
        preViewRotation = rotation;
    }

    /**
     * Exceptions from the stop, close and destroy calls are swallowed, so mUVCCamera is set to
     * null even when one of them fails. The lock is reentrant, so closeCamera can call this while
     * already holding mSync.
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

    private USBMonitor.OnDeviceConnectListener mDeviceListener = new USBMonitor.OnDeviceConnectListener() {
        @Override
        public void onAttach(UsbDevice device) {
            XLog.i(TAG, "onAttach");
            // The hasAttach flag makes only the first UVC device ask for permission. Later
            // attaches are ignored until detach, disconnect or cancel clears the flag.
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
            hasAttach = false;
            XLog.i(TAG, "onDettach");
            // On detach the engine removes itself from CameraPlugin, in addition to clearing
            // hasAttach.
            CameraPlugin.getInstance().unRegisterCamera(A928USBCameraEngine.this);
        }

        @Override
        public void onConnect(final UsbDevice device, USBMonitor.UsbControlBlock controlBlock, boolean createNew) {
            XLog.i(TAG, "onConnect");
            // Any camera still held is released first, so only one opened camera exists at a time.
            releaseCamera();

            UVCCamera camera = new UVCCamera();
            try {
                // On any open failure the new camera is destroyed and the method returns, leaving
                // mUVCCamera null.
                camera.open(controlBlock);
            } catch (UnsupportedOperationException e) {
                camera.destroy();
                return;
            } catch (Exception e) {
                XLog.e(TAG, e.toString());
                camera.destroy();
                return;
            }

            try {
                // selectPreviewSize may rewrite preViewWidth and preViewHeight. The frame callback
                // later sizes its buffers from these same fields.
                selectPreviewSize(camera);
                camera.setPreviewSize(preViewWidth, preViewHeight, 1);
                XLog.i(TAG, "set preview size: %d %d", preViewWidth, preViewHeight);
            } catch (Exception e) {
                XLog.e(TAG, e.toString());
                camera.close();
                camera.destroy();
                return;
            }

            // The previous texture is released before it is replaced, so none is left behind
            // across reconnects.
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
            }
            mSurfaceTexture = new SurfaceTexture(-1);
            camera.setPreviewTexture(mSurfaceTexture);
            camera.setFrameCallback((frame, timeStamp) -> {
                if (onNewFrameListener != null) {
                    // 计算数据大小
                    int ySize = preViewWidth * preViewHeight;
                    int uvSize = ySize / 2;

                    // The buffers are allocated on the first frame, sized from the preview size at
                    // that moment, and reused for later frames while that size stays the same.
                    if(yuvData == null || yuvData.length != ySize + uvSize){
                        yuvData = new byte[ySize + uvSize];
                    }
                    frame.get(yuvData, 0, ySize);

                    if(uvData == null || uvData.length != uvSize){
                        uvData = new byte[uvSize];
                    }
                    // The chroma bytes go into a separate buffer and are written back into the
                    // tail of yuvData with each pair swapped. For example, uvData bytes A,B at n =
                    // 0 become B,A in yuvData.
                    frame.get(uvData, 0, uvSize);

                    // Swap the order of each interleaved chroma byte pair
                    for (int n = 0; n < uvSize; n+=2) {
                        yuvData[ySize + n] = uvData[n + 1];
                        yuvData[ySize + n + 1] = uvData[n];
                    }
                    // Only PORTRAIT gives 270; every other orientation gives 0.
                    int rotation = preViewRotation == MediaEngineConstant.ScreenOrientation.PORTRAIT ? 270 : 0;
                    onNewFrameListener.onNewFrame(yuvData, preViewWidth, preViewHeight, rotation);
                }
            }, 5);
            XLog.i(TAG, "onConnect startPreview");
            camera.startPreview();

            try {
                // If EIS or key/IMU startup fails, the preview is stopped and the camera destroyed
                // without being stored.
                camera.setEis(true);

                camera.startKeyImu(new IKeyEvent() {
                    @Override
                    public void onKeyDown(int keyCode, KeyEvent event){
                        XLog.i(TAG, "onKeyDown: %d", keyCode);
                        if (mOnKeyEventListener != null) {
                            mOnKeyEventListener.onKeyDown(keyCode, event);
                        } else {
                            XLog.i(TAG, "mOnKeyEventListener == null");
                        }
                    }

                    @Override
                    public void onKeyUp(int keyCode, KeyEvent event){
                        XLog.i(TAG, "onKeyUp: %d", keyCode);
                        if (mOnKeyEventListener != null) {
                            mOnKeyEventListener.onKeyUp(keyCode, event);
                        }
                    }

                }, new IImuData() {
                    @Override
                    public void onImuData(float[] imu, long timeStamp, int sourceType) {
                        // Only samples with sourceType 0 are forwarded, and only while a device is
                        // attached. The imu array must hold at least nine values: gyroscope at
                        // 0–2, accelerometer at 3–5 and magnetic at 6–8. The callback receives
                        // them in the order gyroscope, magnetic, accelerometer.
                        if (sourceType == 0 && hasAttach) {
                            System.arraycopy(imu, 6, magnitudeValues, 0, magnitudeValues.length);
                            System.arraycopy(imu, 3, accelerometerValues, 0, accelerometerValues.length);
                            System.arraycopy(imu, 0, gyroscopesValues, 0, gyroscopesValues.length);
                            if (imuDataCallback != null) {
                                imuDataCallback.onGyroscopeChanged(gyroscopesValues[0], gyroscopesValues[1], gyroscopesValues[2]);
                                imuDataCallback.onMagneticValues(magnitudeValues[0], magnitudeValues[1], magnitudeValues[2]);
                                imuDataCallback.onAccelerometerChanged(accelerometerValues[0], accelerometerValues[1], accelerometerValues[2]);
                            }
                        }
                    }

                    @Override
                    public void onLightSensorData(float value) {
                        // If the library delivers any of these other sensor streams, the call
                        // throws UnsupportedOperationException.
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public void onGravityData(float[] ignored) {
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public void onLinearAccData(float[] ignored) {
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public void onRelativeData(double[] relativeData) {
                        throw new UnsupportedOperationException();
                    }
                });
                XLog.i(TAG, "set preview size: %d %d", preViewWidth, preViewHeight);
            } catch (Exception e) {
                XLog.i(TAG, e.toString());
                camera.stopPreview();
                camera.close();
                camera.destroy();
                return;
            }

            synchronized (mSync) {
                // The camera is stored only after all setup succeeded, so any code that reads
                // mUVCCamera under mSync sees either no camera or a fully started one.
                mUVCCamera = camera;
            }
        }

        @Override
        public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
            XLog.i(TAG, "onDisconnect");
            // Clearing hasAttach lets the next attach request permission again.
            releaseCamera();
            hasAttach = false;
        }

        @Override
        public void onCancel(UsbDevice device) {
            XLog.i(TAG, "onCancel");
            // Only the attach flag is reset here, so a later attach can retry the permission
            // request.
            hasAttach = false;
        }
    };

    /**
     * An exact size match wins and ends the scan. Otherwise the size with the same aspect ratio
     * (compared by cross-multiplying, with no division) and the width closest to the request is
     * kept. With no ratio match, the first listed size is used. An empty list leaves the request
     * unchanged. Example: request 1920x1080 with 640x480, 1280x720 and 2560x1440 offered. 640x480
     * is skipped on ratio, 1280x720 is taken (width difference 640), and 2560x1440 ties at 640, so
     * 1280x720 stays.
     */
    private void selectPreviewSize(UVCCamera camera) {
        if (camera == null) return;

        String strSize = camera.getSupportedSize();
        XLog.i(TAG, "usb camera support size str: %s", strSize);

        List<Size> supportSize = camera.getSupportedSizeList();
        Size tempSize = null;
        for (Size size : supportSize) {
            XLog.i(TAG, "usb camera support size: %d %d %d", size.width, size.height, size.frame_type);

            if (size.width == preViewWidth && size.height == preViewHeight) {
                tempSize = size;
                break;
            } else if (size.width * preViewHeight == size.height * preViewWidth) {
                if (isTempSize(tempSize, size)) {
                    tempSize = size;
                }
            }
        }

        if (tempSize != null) {
            preViewWidth = tempSize.width;
            preViewHeight = tempSize.height;
        } else if (!supportSize.isEmpty()) {
            preViewWidth = supportSize.get(0).width;
            preViewHeight = supportSize.get(0).height;
            XLog.i(TAG, "special device");
        }
    }

    /**
     * True when there is no candidate yet or the new width is strictly closer to the request, so
     * on a tie the earlier size is kept.
     */
    private boolean isTempSize(Size tempSize, Size size) {
        return tempSize == null || (Math.abs(tempSize.width - preViewWidth) > Math.abs(size.width - preViewWidth));
    }

    /**
     * Receives the key presses that the camera's key stream forwards. A release is passed on only
     * when a listener is set; otherwise nothing is logged for it.
     */
    public interface OnKeyEventListener {
        void onKeyDown(int keyCode, KeyEvent event);

        void onKeyUp(int keyCode, KeyEvent event);
    }
}
