/*
 * Drives a USB UVC camera and, for devices whose name contains the F400 product string, an IMU
 * sensor link through the CDC singleton. openCamera sets the requested size and registers a
 * USBMonitor. Its listener asks for permission on attach, then on connect opens, configures and
 * starts a UVCCamera, which it stores in mUVCCamera under mSync. Each frame is repacked and passed
 * to onNewFrameListener. When CDC reports connected, the inertial sensors start, and every reading
 * updates cached arrays that are forwarded together to imuDataCallback. closeCamera stops the
 * preview and releases the monitor, the camera and the texture.
 */
package com.cysavan.mediaengine.engines;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.drasarex.usb.IImuData;
import com.drasarex.usb.Size;
import com.drasarex.usb.USBMonitor;
import com.drasarex.usb.UVCCamera;
import com.miriren.common.utils.XLog;
import com.cysavan.miriren.R;
import com.cysavan.mediaengine.MediaEngineConstant;
import com.cysavan.mediaengine.imu.CDC;
import com.cysavan.mediaengine.vslam.ImuDataCallback;
import com.cysavan.publiclib.toast.ToastUtils;
import com.cysavan.publiclib.utils.DeviceUtil;

import java.util.List;

public class F400USBCameraEngine extends USBCameraEngine implements CDC.OnCDCListener {
    private final String TAG = "F400USBCameraEngine";
    private ImuDataCallback imuDataCallback;
    /**
     * Volatile so that the value written by the CDC listener callbacks is seen by the IMU callback
     * wherever each one runs.
     */
    private volatile boolean mCDCIsConnected = false;
    /**
     * Latest reading of each sensor type. Each IMU event overwrites one array but forwards all
     * three, so the other two carry their last values, or zeros before their first reading.
     */
    private float[] magnitudeValues = new float[3];
    private float[] accelerometerValues = new float[3];
    private float[] gyscopeValues = new float[3];
    /**
     * Holds the value from setOrientation; the frame callback compares it with PORTRAIT to choose
     * the rotation it reports.
     */
    private int preViewRotation = 0;

    private static final int MIN_FRAME_RATE = 1;
    /**
     * Passed as the upper frame-rate argument of setPreviewSize for sizes below 1920 wide and for
     * unlisted sizes.
     */
    private static final int MAX_FRAME_RATE = 31;

    public F400USBCameraEngine(Context context, UsbDevice usbDevice) {
        super(context, usbDevice);
        // The singleton is given the application context rather than the caller's context, and
        // this engine as listener, so that onCDCConnected and onCDCDettached arrive here.
        CDC.getInstance().setContext(context.getApplicationContext());
        CDC.getInstance().setOnCDCListener(this);
    }

    @Override
    public int getDeviceId() {
        return mUsbDevice.getDeviceId();
    }

    /**
     * Gives only the requested size, which selectPreviewSize later replaces with a size the camera
     * supports. Level 1 gives 1280x720 and level 2 gives 1920x1080; any other level keeps the
     * previous width and height.
     */
    private void initUsbCameraParam(int qualityLevel) {
        switch (qualityLevel) {
            case 1:
                preViewWidth = 1280;
                preViewHeight = 720;
                break;
            case 2:
                preViewWidth = 1920;
                preViewHeight = 1080;
                break;
        }
        XLog.i(TAG, "initUsbCameraParam: %d %d %d", qualityLevel, preViewWidth, preViewHeight);
    }

    @Override
    public int openCamera(int qualityLevel, SurfaceTexture surfaceTexture) {
        XLog.i(TAG, "openCamera");
        inUse = true;
        initUsbCameraParam(qualityLevel);
        // A new monitor is created on every call. The camera itself opens later, in onConnect, so
        // startPreview below only runs when a camera from an earlier connection still exists.
        mUSBMonitor = new USBMonitor(mContext, mDeviceListener);
        mUSBMonitor.register();
        synchronized (mSync) {
            if (mUVCCamera != null) {
                mUVCCamera.startPreview();
            }
        }
        return 0;
    }

    @Override
    public int closeCamera() {
        XLog.i(TAG, "closeCamera");
        inUse = false;
        // The monitor is unregistered before releaseCamera so no connect callback can install a
        // new camera during teardown. releaseCamera locks mSync again, which is allowed because
        // Java monitors are reentrant.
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
    public void setOrientation(int rotation) {
        preViewRotation = rotation;
    }

    private USBMonitor.OnDeviceConnectListener mDeviceListener = new USBMonitor.OnDeviceConnectListener() {
        @Override
        public void onAttach(UsbDevice device) {
            XLog.i(TAG, "onAttach");
            // hasAttach lets only the first UVC device request permission. It is cleared again on
            // detach of this engine's own device, on disconnect and on cancel.
            if (!hasAttach && DeviceUtil.isUVC(device)) {
                hasAttach = true;
                if (mUSBMonitor != null) {
                    mUSBMonitor.requestPermission(device);
                }
            }
        }

        @Override
        public void onDettach(UsbDevice device) {
            // Only a detach of this engine's own device clears hasAttach and unregisters the
            // engine. The CDC link is detached for any device whose name contains the F400 string.
            final boolean isOwnDevice = device.getDeviceId() == getDeviceId();
            if (isOwnDevice) {
                hasAttach = false;
            }
            XLog.i(TAG, "onDettach");
            if (isOwnDevice) {
                CameraPlugin.getInstance().unRegisterCamera(F400USBCameraEngine.this);
            }
            String deviceName = DeviceUtil.usbDeviceName(device);
            if (deviceName.contains(MediaEngineConstant.USB_PRODUCT_F400)) {
                CDC.getInstance().CDCDetach();
            }
        }

        @Override
        public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
            XLog.i(TAG, "onConnect");
            // Any previous camera is released first. releaseCamera also detaches CDC, and that
            // happens before CDC permission is requested again below.
            releaseCamera();
            String deviceName = DeviceUtil.usbDeviceName(device);
            if (deviceName.contains(MediaEngineConstant.USB_PRODUCT_F400)) {
                CDC.getInstance().requestUsbPermission();
            }
            final UVCCamera camera = new UVCCamera();
            try {
                // If open fails, the new camera is destroyed and mUVCCamera stays null, since it
                // was already cleared above.
                camera.open(ctrlBlock);
            } catch (Exception e) {
                XLog.e(TAG, e.toString());
                camera.destroy();
                // Any open error aborts here after the new camera is destroyed.
                return;
            }

            try {
                //设置相机属性
                selectPreviewSize(camera);
                // The size tested here is the one chosen by selectPreviewSize. For example,
                // 1280x720 gets rates 1 to 31, 1920x1080 gets 1 to 61, 3840x2160 is fixed at 30,
                // and 2560x1440 falls through to 1 to 31.
                if (preViewWidth < 1920) {
                    camera.setPreviewSize(preViewWidth, preViewHeight, 1, MAX_FRAME_RATE, 1, 1.0f);
                } else if (preViewWidth == 1920 && preViewHeight == 1080) {
                    camera.setPreviewSize(preViewWidth, preViewHeight, 1, 61, 1, 1.0f);
                } else if (preViewWidth == 3840 && preViewHeight == 2160) {  //4K分辨率限定帧率为30
                    camera.setPreviewSize(preViewWidth, preViewHeight, 30, 30, 1, 1.0f);
                } else {
                    camera.setPreviewSize(preViewWidth, preViewHeight, 1, MAX_FRAME_RATE, 1, 1.0f);
                }
                XLog.i(TAG, "set preview size: %d %d", preViewWidth, preViewHeight);
            } catch (final Exception e) {
                XLog.e(TAG, e.toString());
                camera.close();
                camera.destroy();
                return;
            }
            // The earlier texture is released before it is replaced, so that no more than one is
            // held.
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
            }
            mSurfaceTexture = new SurfaceTexture(-1);
            camera.setPreviewTexture(mSurfaceTexture);
            camera.setFrameCallback((buffer, timeStamp) -> {
                if (onNewFrameListener != null) {
                    // For example, 1280x720 gives ySize 921600 and uvSize 460800, a 4:2:0 frame of
                    // 1382400 bytes. The two get calls read the luma and then the chroma bytes
                    // that follow it, because each get advances the buffer position.
                    int ySize = preViewWidth * preViewHeight;
                    int uvSize = ySize / 2;
                    // Both buffers are reallocated only when the frame size changes.
                    if (yuvData == null || yuvData.length != ySize + uvSize) {
                        yuvData = new byte[ySize + uvSize];
                    }
                    buffer.get(yuvData, 0, ySize);
                    if (uvData == null || uvData.length != uvSize) {
                        uvData = new byte[uvSize];
                    }
                    buffer.get(uvData, 0, uvSize);
                    // swap the order of each interleaved chroma pair
                    for (int i = 0; i < uvSize; i += 2) {
                        yuvData[ySize + i] = uvData[i + 1];
                        yuvData[ySize + i + 1] = uvData[i];
                    }

                    // Only PORTRAIT reports 270; any other orientation reports 0.
                    int rotation = 0;
                    if (preViewRotation == MediaEngineConstant.ScreenOrientation.PORTRAIT) {
                        rotation = 270;
                    }
                    onNewFrameListener.onNewFrame(yuvData, preViewWidth, preViewHeight, rotation);
                }
            }, 5);
            camera.startPreview();
            // The camera is stored only after the preview has started, so code holding mSync sees
            // either a started camera or null.
            synchronized (mSync) {
                mUVCCamera = camera;
            }
        }

        @Override
        public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
            XLog.i(TAG, "onDisconnect");
            // Clearing hasAttach after the release allows the next attach to request permission
            // again.
            releaseCamera();
            hasAttach = false;
        }

        @Override
        public void onCancel(UsbDevice device) {
            XLog.i(TAG, "onCancel");
            hasAttach = false;
        }
    };

    private void releaseCamera() {
        XLog.e(TAG, "releaseCamera");
        synchronized (mSync) {
            if (mUVCCamera != null) {
                try {
                    // CDC is detached before the camera closes. Exceptions from close or destroy
                    // are ignored, and the field is cleared anyway so the old camera is never
                    // reused.
                    CDC.getInstance().CDCDetach();
                    mUVCCamera.close();
                    mUVCCamera.destroy();
                } catch (final Exception e) {
                    // ignore
                }
                mUVCCamera = null;
            }
        }
    }

    private void selectPreviewSize(UVCCamera camera) {
        if (camera != null) {
            String supportedSizeStr = camera.getSupportedSize();
            XLog.i(TAG, "usb camera support size str: %s", supportedSizeStr);

            List<Size> sizeList = camera.getSupportedSizeList();
            Size match = null;
            // An exact width and height match ends the search. Otherwise a size with the same
            // aspect ratio is kept when its width is closer to the requested width. For example, a
            // 1920x1080 request accepts 1280x720 because 1280*1080 equals 720*1920. With strict >,
            // the first of two equally close sizes wins.
            for (Size supportedSize : sizeList) {
                XLog.i(TAG, "usb camera support size: %d %d %d", supportedSize.width, supportedSize.height, supportedSize.frame_type);
                if (supportedSize.width == preViewWidth && supportedSize.height == preViewHeight) {
                    match = supportedSize;
                    break;
                } else {
                    if (supportedSize.width * preViewHeight == supportedSize.height * preViewWidth) {
                        if(match == null || (Math.abs(match.width - preViewWidth) > Math.abs(supportedSize.width - preViewWidth))) {
                            match = supportedSize;
                        }
                    }
                }
            }
            if (match != null) {
                preViewWidth = match.width;
                preViewHeight = match.height;
            } else {
                // With no size of the same ratio, the first listed size is used. An empty list
                // makes get(0) throw, and the catch in onConnect then closes and destroys the
                // camera.
                preViewWidth = sizeList.get(0).width;
                preViewHeight = sizeList.get(0).height;
                XLog.i(TAG, "special device");
            }
        }
    }

    public void setImuDataCallback(ImuDataCallback imuDataCallback) {
        this.imuDataCallback = imuDataCallback;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInertialSensor() {
        XLog.e(TAG, "startInertialSensor");
        // Without a connected CDC link, a toast is shown and no sensors start.
        if (!mCDCIsConnected) {
            ToastUtils.show(R.string.device_connect_failed);
            return;
        }
        // 2: accelerometer, 6: magnetic field, 4: gyroscope
        int[] startParams = {2, 6, 4};
        if (CDC.getInstance().startSensorA(startParams, iImuData)) {
            XLog.e(TAG, "startSensorA success!");
        } else {
            XLog.e(TAG, "startSensorA failure!");
        }
    }

    private final IImuData iImuData = new IImuData() {

        @Override
        public void onImuData(float[] values, long timeStamp, int type) {

            // Readings of other types, or readings that arrive while CDC is disconnected, are
            // dropped.
            if ((type == 6 || type == 2 || type == 4) && mCDCIsConnected) {
                // Accelerometer and gyroscope axes are remapped in place: x and y are negated,
                // then y and z swap. For example, (1, 2, 3) becomes (-1, -2, 3) and then (-1, 3,
                // -2). Magnetic values are copied unchanged.
                if (type == 2) {
                    values[0] = -1 * values[0];
                    values[1] = -1 * values[1];
                    float tmp = values[1];
                    values[1] = values[2];
                    values[2] = tmp;
                    System.arraycopy(values, 0, accelerometerValues, 0, accelerometerValues.length);
                } else if (type == 4) {
                    values[0] = -1 * values[0];
                    values[1] = -1 * values[1];
                    float tmp = values[1];
                    values[1] = values[2];
                    values[2] = tmp;
                    System.arraycopy(values, 0, gyscopeValues, 0, gyscopeValues.length);
                } else if (type == 6) {
                    System.arraycopy(values, 0, magnitudeValues, 0, magnitudeValues.length);
                }

                if (imuDataCallback != null) {
                    imuDataCallback.onGyroscopeChanged(gyscopeValues[0], gyscopeValues[1], gyscopeValues[2]);
                    imuDataCallback.onMagneticValues(magnitudeValues[0], magnitudeValues[1], magnitudeValues[2]);
                    imuDataCallback.onAccelerometerChanged(accelerometerValues[0], accelerometerValues[1], accelerometerValues[2]);
                }

            }

        }

        @Override
        public void onLightSensorData(float lux) {

        }

        @Override
        public void onGravityData(float[] data) {
            // Gravity
        }

        @Override
        public void onLinearAccData(float[] data) {
            // Linear acceleration
        }

        @Override
        public void onRelativeData(double[] data) {
        }

    };

    @Override
    public void onCDCConnected() {
        XLog.i(TAG, "onCDCConnected");
        mCDCIsConnected = true;
        // This version check matches the RequiresApi on startInertialSensor.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startInertialSensor();
        }
    }

    @Override
    public void onCDCDettached() {
        XLog.i(TAG, "onCDCDettached");
        // Clearing the flag makes onImuData drop all further readings.
        mCDCIsConnected = false;
    }
}
