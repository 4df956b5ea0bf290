/*
 * Runs a USB UVC camera and forwards its YUV frames, key presses and IMU samples to listeners.
 * openCamera sets a target preview size and registers a USBMonitor. The monitor's listener asks
 * for permission when a UVC device attaches. In onConnect the listener opens the camera, picks a
 * supported size and installs the frame callback. It then starts preview, stabilisation and
 * key/IMU streaming, and only at the end publishes the camera in mUVCCamera under mSync. A failure
 * during that setup releases the local camera without publishing it. closeCamera and onDisconnect
 * release the published camera, and onDettach drops the engine from CameraPlugin.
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

    private ImuDataCallback imuDataCallback;
    /**
     * These scratch arrays are overwritten on each IMU sample; the listener receives the
     * individual float values, not the arrays.
     */
    private float[] magnitudeValues = new float[3];
    private final float[] accelerometerValues = new float[3];
    private final float[] gyroscopesValues = new float[3];

    /**
     * Compared with PORTRAIT to choose the rotation reported with each frame.
     */
    private int preViewRotation = 0;

    public interface OnKeyEventListener {
        void onKeyDown(int keyCode, KeyEvent keyEvent);

        void onKeyUp(int keyCode, KeyEvent keyEvent);
    }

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

    public void setImuDataCallback(ImuDataCallback callback) {
        imuDataCallback = callback;
    }

    private void initUsbCameraParam(int usbCameraType) {
        // Types other than 1 and 2 leave the current preview size unchanged, and onConnect may
        // later replace it with a size the camera supports.
        switch (usbCameraType) {
            case 1:
                preViewWidth = 1280;
                preViewHeight = 720;
                break;
            case 2:
                preViewWidth = 1920;
                preViewHeight = 1080;
                break;
        }
        XLog.i(TAG, "initUsbCameraParam: %d %d %d", usbCameraType, preViewWidth, preViewHeight);
    }

    @Override
    public int openCamera(int usbCameraType, SurfaceTexture mSurfaceTexture) {
        XLog.i(TAG, "openCamera");
        inUse = true;
        initUsbCameraParam(usbCameraType);
        mUSBMonitor = new USBMonitor(mContext, mDeviceListener);
        mUSBMonitor.register();

        // If an earlier onConnect already published a camera, its preview is restarted here;
        // otherwise preview starts in onConnect. The method always returns 0.
        synchronized (mSync) {
            if(mUVCCamera != null){
                XLog.i(TAG, "openCamera startPreview");
                mUVCCamera.startPreview();
            }
            else {
                XLog.i(TAG, "openCamera mUVCCamera == null");
            }
        }
        XLog.i(TAG, "openCamera finish");
        return 0;
    }

    @Override
    public int closeCamera() {
        XLog.i(TAG, "closeCamera");
        inUse = false;
        // Preview is stopped before the monitor is unregistered and the camera released, all
        // inside mSync, so onConnect cannot publish a camera while this block runs.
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
        this.preViewRotation = orientation;
    }

    private USBMonitor.OnDeviceConnectListener mDeviceListener = new USBMonitor.OnDeviceConnectListener() {

        @Override
        public void onAttach(UsbDevice device) {
            XLog.i(TAG, "onAttach");
            // hasAttach lets only the first UVC device that attaches ask for permission; detach,
            // disconnect and cancel clear the flag again.
            if (!hasAttach && DeviceUtil.isUVC(device)) {
                hasAttach = true;
                if (mUSBMonitor != null) {
                    mUSBMonitor.requestPermission(device);
                }
                else {
                    XLog.i(TAG, "onAttach mUSBMonitor == null");
                }
            }
        }

        @Override
        public void onDettach(UsbDevice device) {
            // Detach events for other devices are ignored; for this device the engine unregisters
            // itself from CameraPlugin.
            if (device.getDeviceId() != getDeviceId()) {
                return;
            }
            hasAttach = false;
            XLog.i(TAG, "onDettach");
            CameraPlugin.getInstance().unRegisterCamera(A928USBCameraEngine.this);
        }

        @Override
        public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
            XLog.i(TAG, "onConnect");
            // Any previously published camera is closed first. The new camera stays local until
            // all setup succeeds, so closeCamera and releaseCamera never see a half-configured
            // camera.
            releaseCamera();
            UVCCamera camera = new UVCCamera(); // UVC摄像头
            try {
                camera.open(ctrlBlock);
            } catch (UnsupportedOperationException uoe) {
                // Unsupported devices and other open errors abort here.
                releaseUnpublishedCamera(camera);
                return;
            } catch (Exception e) {
                XLog.e(TAG, e.toString());
                releaseUnpublishedCamera(camera);
                return;
            }

            try {
                // 设置 预览 宽高和预览类型
                selectPreviewSize(camera);
                // 注意这部分不可以错，宽高和预览类型需要和在设备上面查询的一致，
                // 否则回调一般会没有数据，并出现下面的错误
                // failed to VIDIOC_QBUF: errno 22
                camera.setPreviewSize(preViewWidth, preViewHeight, 1);
                XLog.i(TAG, "set preview size: %d %d", preViewWidth, preViewHeight);
            } catch (Exception e) {
                XLog.e(TAG, e.toString());
                releaseUnpublishedCamera(camera);
                return;
            }
            // Any earlier SurfaceTexture is released before a new one is created and handed to the
            // camera.
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
            }
            mSurfaceTexture = new SurfaceTexture(-1);
            camera.setPreviewTexture(mSurfaceTexture);
            // 也是因为预览回调不需要 surface 所以，所以在这里面就不做 setSurface 的操作了
            // 且这使用的是yuv数据回调
            camera.setFrameCallback((byteBuffer, timeStamp) -> {
                if (onNewFrameListener != null) {
                    // The frame is a Y plane of width*height bytes followed by a chroma plane half
                    // that size; 1280x720 gives 921600 + 460800 = 1382400 bytes. The incoming
                    // buffer must hold at least that many bytes, or get() throws.
                    int yLen = preViewWidth * preViewHeight;
                    int uvLen = yLen / 2;

                    // The buffers are reused on every frame of the same size, so the listener
                    // must copy yuvData if it keeps it beyond the call.
                    if(yuvData == null || yuvData.length != yLen + uvLen){
                        yuvData = new byte[yLen+uvLen];
                    }
                    // The Y bytes go straight into yuvData. The chroma bytes are first read into
                    // uvData so they can be written back with each pair swapped: bytes (a, b)
                    // become (b, a).
                    byteBuffer.get(yuvData, 0, yLen);

                    if(uvData == null || uvData.length != uvLen){
                        uvData = new byte[uvLen];
                    }
                    byteBuffer.get(uvData, 0, uvLen);

                    // 交换每对 UV 字节的顺序
                    for (int i = 0; i < uvLen; i+=2) {
                        yuvData[yLen + i ] = uvData[i+1];
                        yuvData[yLen + i + 1 ] = uvData[i];
                    }

                    // Rotation 270 is reported only in portrait and 0 otherwise; the frame bytes
                    // themselves are not rotated.
                    onNewFrameListener.onNewFrame(yuvData, preViewWidth, preViewHeight, preViewRotation == MediaEngineConstant.ScreenOrientation.PORTRAIT ? 270 : 0);
                }
            }, 5);

            XLog.i(TAG, "onConnect startPreview");
            // Preview starts before the key/IMU setup, so if that setup throws, the camera that
            // was started is still released below.
            camera.startPreview();
            try {
                camera.setEis(true);

                camera.startKeyImu(new IKeyEvent() {
                    @Override
                    public void onKeyDown(int keyCode, KeyEvent keyEvent) {
                        XLog.i(TAG, "onKeyDown: %d", keyCode);
                        if (mOnKeyEventListener != null) {
                            mOnKeyEventListener.onKeyDown(keyCode, keyEvent);
                        } else {
                            XLog.i(TAG, "mOnKeyEventListener == null");
                        }
                    }

                    @Override
                    public void onKeyUp(int keyCode, KeyEvent keyEvent) {
                        XLog.i(TAG, "onKeyUp: %d", keyCode);
                        if (mOnKeyEventListener != null) {
                            mOnKeyEventListener.onKeyUp(keyCode, keyEvent);
                        }
                    }
                }, new IImuData() {
                    @Override
                    public void onImuData(float[] imuData, long timestamp, int imuType) {
                        // Checking hasAttach also silences samples after a detach, disconnect or
                        // cancel.
                        if (imuType != 0 || !hasAttach) {
                            // 只处理类型为 0 的 IMU 数据
                            return;
                        }

                        // Each sample holds the gyroscope at indices 0-2, the accelerometer at 3-5
                        // and the magnetic field at 6-8, so imuData needs at least 9 values.
                        System.arraycopy(imuData, 6, magnitudeValues, 0, magnitudeValues.length);
                        System.arraycopy(imuData, 3, accelerometerValues, 0, accelerometerValues.length);
                        System.arraycopy(imuData, 0, gyroscopesValues, 0, gyroscopesValues.length);

                        // Callbacks fire in the order gyroscope, magnetic, accelerometer.
                        if (imuDataCallback != null) {
                            imuDataCallback.onGyroscopeChanged(gyroscopesValues[0], gyroscopesValues[1], gyroscopesValues[2]);
                            imuDataCallback.onMagneticValues(magnitudeValues[0], magnitudeValues[1], magnitudeValues[2]);
                            imuDataCallback.onAccelerometerChanged(accelerometerValues[0], accelerometerValues[1], accelerometerValues[2]);
                        }
                    }

                    @Override
                    public void onLightSensorData(float v) {
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public void onGravityData(float[] floats) {
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public void onLinearAccData(float[] floats) {
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public void onRelativeData(double[] relativeData) {
                        throw new UnsupportedOperationException();
                    }
                });

                XLog.i(TAG, "set preview size: %d %d", preViewWidth, preViewHeight);
            } catch (Exception e) {
                // A failure in the stabilisation or key/IMU setup releases the camera and the new
                // SurfaceTexture, and nothing is published.
                XLog.i(TAG, e.toString());
                releaseUnpublishedCamera(camera);
                synchronized (mSync) {
                    if (mSurfaceTexture != null) {
                        mSurfaceTexture.release();
                        mSurfaceTexture = null;
                    }
                }
                return;
            }

            // Publishing under mSync is the last step, so openCamera and closeCamera see either
            // the previous null or a fully set-up camera.
            synchronized (mSync) {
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
            hasAttach = false;
        }

    };

    private void releaseCamera() {
        // Key/IMU streaming is stopped first. Exceptions from stopKeyImu, close or destroy are
        // swallowed, so mUVCCamera is always cleared.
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

    private void releaseUnpublishedCamera(UVCCamera camera) {
        // stopKeyImu has its own try, so a throw there does not skip close and destroy; all errors
        // are ignored.
        try {
            camera.stopKeyImu();
        } catch (Exception e) {
        }
        try {
            camera.close();
            camera.destroy();
        } catch (Exception e) {
        }
    }

    private void selectPreviewSize(UVCCamera uvcCamera) {
        // An exact match to the target size wins and ends the search. Otherwise, among sizes with
        // the same aspect ratio, found by cross-multiplying, the size whose width is nearest the
        // target is kept, with the earlier size winning ties. With a 1920x1080 target and
        // [640x480, 1280x720, 2560x1440], 640x480 fails the ratio (691200 vs 921600). 1280x720
        // matches (1382400 both), and 2560x1440 ties at distance 640, so 1280x720 is used. With no
        // match the first listed size is used, and an empty list leaves the target unchanged.
        if (uvcCamera == null) {
            return;
        }

        // The string form is only logged; the selection uses the parsed list.
        String sizeListStr = uvcCamera.getSupportedSize();
        XLog.i(TAG, "usb camera support size str: %s", sizeListStr);

        List<Size> sizeList = uvcCamera.getSupportedSizeList();
        Size findSize = null;
        for (Size size : sizeList) {
            XLog.i(TAG, "usb camera support size: %d %d %d", size.width, size.height, size.frame_type);
            if (size.width == preViewWidth && size.height == preViewHeight) {
                findSize = size;
                break;
            }

            int wh1 = size.width * preViewHeight;
            int wh2 = size.height * preViewWidth;
            if (wh1 == wh2 && isTempSize(findSize, size)) {
                findSize = size;
            }
        }

        if (findSize != null) {
            // 找到宽高相符或宽高比相符的尺寸
            preViewWidth = findSize.width;
            preViewHeight = findSize.height;
        } else if (!sizeList.isEmpty()) {
            // 没有合适的尺寸，使用第一个支持的尺寸
            preViewWidth = sizeList.get(0).width;
            preViewHeight = sizeList.get(0).height;
            XLog.i(TAG, "special device");
        }
    }

    private boolean isTempSize(Size tempSize, Size newSize) {
        // Returns true when there is no candidate yet or when the new size's width is strictly
        // closer to preViewWidth.
        if (tempSize == null) {
            return true;
        }

        int tempWidthDis = Math.abs(tempSize.width - preViewWidth);
        int newWidthDis = Math.abs(newSize.width - preViewWidth);
        if (tempWidthDis > newWidthDis) {
            return true;
        }
        return false;
    }
}
