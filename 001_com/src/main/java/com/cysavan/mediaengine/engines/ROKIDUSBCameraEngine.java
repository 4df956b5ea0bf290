/*
 * Wraps a UVC camera reached over USB as a camera engine that delivers preview frames, device key
 * events and IMU readings. openCamera sets inUse, picks a target size from the quality level and
 * registers a USBMonitor whose listener drives the rest: a UVC attach leads to a permission
 * request, and a connect opens the camera, fits the preview size, installs the frame and key/IMU
 * callbacks and starts the preview. A new camera is stored in mUVCCamera under mSync only if inUse
 * is still true, so a closeCamera that runs during a connect makes the connect discard its camera
 * instead of keeping it. releaseCamera tears down the stored camera, and discardCamera tears down
 * one that was never stored.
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

/**
 * Key events from the device arrive through startKeyImu in onConnect and are passed to the
 * listener set by setOnKeyEventListener.
 */
public class ROKIDUSBCameraEngine extends USBCameraEngine {

    private final String TAG = "ROKIDUSBCameraEngine";

    public interface OnKeyEventListener {
        void onKeyDown(int keycode, KeyEvent event);

        void onKeyUp(int keycode, KeyEvent event);
    }

    /**
     * Stays null until a listener is set, and key events are then only logged.
     */
    private OnKeyEventListener mOnKeyEventListener = null;

    public void setOnKeyEventListener(OnKeyEventListener listener) {
        mOnKeyEventListener = listener;
    }

    /**
     * Reused buffers that hold the last magnetic, accelerometer and gyroscope triples copied from
     * each IMU sample, so no new array is made per sample.
     */
    private float[] magnitudeValues = new float[3];
    private float[] accelerometerValues = new float[3];
    private float[] gyscopeValues = new float[3];
    private ImuDataCallback imuDataCallback;

    /**
     * Holds the value last passed to setOrientation; the frame callback compares it with PORTRAIT
     * to pick the rotation reported with each frame.
     */
    private int preViewRotation = 0;

    public ROKIDUSBCameraEngine(Context appContext, UsbDevice device) {
        super(appContext, device);
    }

    @Override
    public int getDeviceId() {
        return mUsbDevice.getDeviceId();
    }

    public void setImuDataCallback(ImuDataCallback imuDataCallback) {
        this.imuDataCallback = imuDataCallback;
    }

    /**
     * Quality 1 asks for 1280x720 and 2 for 1920x1080; any other value leaves preViewWidth and
     * preViewHeight as they already are. These are targets only, because selectPreviewSize may
     * replace them with a size the camera supports.
     */
    private void initUsbCameraParam(int quality){
        switch (quality){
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
        XLog.i(TAG, "initUsbCameraParam: %d %d %d",quality,preViewWidth,preViewHeight);
    }

    /**
     * inUse is set before the monitor is registered because onConnect keeps its camera only while
     * inUse is true. If a camera is already connected, its preview is restarted here; otherwise
     * the preview starts later in onConnect. The method returns 0 on every path.
     */
    @Override
    public int openCamera(int quality, SurfaceTexture surfaceTexture) {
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
     * inUse is cleared first, so an onConnect still in progress sees false at its final check and
     * discards its camera. Inside mSync the steps run in order: stop the preview, unregister the
     * monitor, release the camera, drop the monitor, then release the preview texture. The method
     * returns 0 on every path.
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

    /**
     * Only stores the value, so a change takes effect from the next frame delivered.
     */
    @Override
    public void setOrientation(int orientation) {
        preViewRotation =  orientation;
    }

    /**
     * hasAttach is shared by these callbacks: onAttach sets it, and onDettach, onDisconnect and
     * onCancel clear it. The IMU callback also checks it before forwarding data.
     */
    private USBMonitor.OnDeviceConnectListener mDeviceListener = new USBMonitor.OnDeviceConnectListener() {
        @Override
        public void onAttach(UsbDevice device) {
            XLog.i(TAG, "onAttach");
            // Only the first UVC device seen while hasAttach is false triggers a permission
            // request; later attaches are ignored until a detach, disconnect or cancel clears the
            // flag.
            if (!hasAttach) {
                if (DeviceUtil.isUVC(device)) {
                    hasAttach = true;
                    if (mUSBMonitor != null) {
                        mUSBMonitor.requestPermission(device);
                    } else {
                        XLog.i(TAG, "onAttach mUSBMonitor == null");
                    }
                }
            }
        }

        @Override
        public void onDettach(UsbDevice device) {
            hasAttach = false;
            XLog.i(TAG, "onDettach");
            // Removes this engine from CameraPlugin so it is no longer offered once the device is
            // gone.
            CameraPlugin.getInstance().unRegisterCamera(ROKIDUSBCameraEngine.this);
        }

        @Override
        public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
            XLog.i(TAG, "onConnect");
            // Drops any camera from an earlier connect so that only one camera is held at a time.
            releaseCamera();
            UVCCamera camera = new UVCCamera();
            try {
                camera.open(ctrlBlock);
            } catch (Exception e) {
                XLog.e(TAG, e.toString());
                // Only UnsupportedOperationException ends the handler at this point; other open
                // failures are logged and fall through to the size step, and a failure there
                // discards the camera.
                if (e instanceof UnsupportedOperationException) {
                    return;
                }
            }
            try {
                // selectPreviewSize may overwrite preViewWidth and preViewHeight, so the values
                // passed to setPreviewSize and used in the frame callback are the adjusted ones.
                selectPreviewSize(camera);
                camera.setPreviewSize(preViewWidth, preViewHeight, 1);
                XLog.i(TAG, "set preview size: %d %d",preViewWidth,preViewHeight);
            } catch (Exception e) {
                XLog.e(TAG, e.toString());
                discardCamera(camera);
                return;
            }

            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
            }
            // A fresh texture is made on each connect, and the previous one is released just above
            // so it is not left behind.
            mSurfaceTexture = new SurfaceTexture(-1);
            camera.setPreviewTexture(mSurfaceTexture);
            camera.setFrameCallback((bb, timeStamp) -> {
                if (onNewFrameListener != null) {
                    // This assumes a full luma plane followed by interleaved chroma at half its
                    // size. For example, 1280x720 gives ysize 921600 and uvsize 460800, so yuvData
                    // is 1382400 bytes.
                    int ysize = preViewWidth * preViewHeight;
                    int uvsize = ysize / 2;

                    // yuvData and uvData are allocated on the first frame, reallocated when the
                    // frame size changes, and otherwise reused. The
                    // listener receives the same array every frame and must copy it to keep it.
                    if (yuvData == null || yuvData.length != ysize + uvsize) {
                        yuvData = new byte[ysize + uvsize];
                    }
                    bb.get(yuvData, 0, ysize);

                    if (uvData == null || uvData.length != uvsize) {
                        uvData = new byte[uvsize];
                    }
                    // The chroma bytes are first read into uvData, after the luma plane, and then
                    // written into yuvData in swapped order.
                    bb.get(uvData, 0, uvsize);

                    // swap the interleaved chroma bytes of each pair
                    for (int i = 0; i < uvsize; i += 2) {
                        // For example, a chroma pair read as bytes A,B is stored as B,A at the
                        // same offset after the luma plane.
                        yuvData[ysize + i] = uvData[i + 1];
                        yuvData[ysize + i + 1] = uvData[i];
                    }
                    // PORTRAIT is reported as 270 degrees and every other orientation as 0; the
                    // pixel data itself is not rotated.
                    int rotation = 0;
                    if(preViewRotation == MediaEngineConstant.ScreenOrientation.PORTRAIT){
                        rotation = 270;
                    }
                    onNewFrameListener.onNewFrame(yuvData, preViewWidth, preViewHeight,rotation);
                }
            }, 5);
            XLog.i(TAG, "onConnect startPreview");
            // The preview starts before the key/IMU setup, so a failure in that setup discards a
            // camera that is already previewing.
            camera.startPreview();
            try {
                camera.setEis(true);
                camera.startKeyImu(new IKeyEvent() {
                    @Override
                    public void onKeyDown(int keyCode, KeyEvent event) {
                        XLog.i(TAG, "onKeyDown: %d", keyCode);
                        if (mOnKeyEventListener != null) {
                            mOnKeyEventListener.onKeyDown(keyCode, event);
                        } else {
                            XLog.i(TAG, "mOnKeyEventListener == null");
                        }
                    }

                    @Override
                    public void onKeyUp(int keyCode, KeyEvent event) {
                        XLog.i(TAG, "onKeyUp: %d", keyCode);
                        if (mOnKeyEventListener != null) {
                            mOnKeyEventListener.onKeyUp(keyCode, event);
                        }
                    }
                }, new IImuData() {
                    @Override
                    public void onImuData(float[] values, long timestamp, int type) {
                        // Only samples of type 0 are used, and only while a device is attached.
                        // Each sample's values array is read as gyroscope at 0–2, accelerometer at
                        // 3–5 and magnetic field at 6–8.
                        if (type == 0 && hasAttach) {
                            System.arraycopy(values, 6, magnitudeValues, 0, magnitudeValues.length);
                            System.arraycopy(values, 3, accelerometerValues, 0, accelerometerValues.length);
                            System.arraycopy(values, 0, gyscopeValues, 0, gyscopeValues.length);
                            // The callback receives gyroscope, then magnetic, then accelerometer
                            // values for each sample.
                            if (imuDataCallback != null){
                                imuDataCallback.onGyroscopeChanged(gyscopeValues[0],gyscopeValues[1],gyscopeValues[2]);
                                imuDataCallback.onMagneticValues(magnitudeValues[0],magnitudeValues[1],magnitudeValues[2]);
                                imuDataCallback.onAccelerometerChanged(accelerometerValues[0],accelerometerValues[1],accelerometerValues[2]);
                            }
                        }
                    }

                    @Override
                    public void onLightSensorData(float lightValue) {

                    }

                    @Override
                    public void onGravityData(float[] gravity) {

                    }

                    @Override
                    public void onLinearAccData(float[] linearAcc) {

                    }

                    @Override
                    public void onRelativeData(double[] relative) {

                    }
                });
                XLog.i(TAG, "set preview size: %d %d",preViewWidth,preViewHeight);
            } catch (Exception e) {
                XLog.i(TAG, e.toString());
                discardCamera(camera);
                return;
            }

            synchronized (mSync) {
                // This is the counterpart of the inUse check in closeCamera: if the engine was
                // closed while this connect ran, the camera is torn down and never stored.
                if (!inUse) {
                    discardCamera(camera);
                    return;
                }
                mUVCCamera = camera;
            }
        }

        @Override
        public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
            XLog.i(TAG, "onDisconnect");
            // The camera is released but the monitor stays registered, so a reconnect can go
            // through onConnect again.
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
     * Runs under mSync so it cannot interleave with closeCamera or the store at the end of
     * onConnect. Errors from stopKeyImu, close or destroy are swallowed so mUVCCamera is always
     * cleared.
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
     * Tears down a camera that was never stored in mUVCCamera. Each try block is separate, so a
     * failure in one step does not skip the steps after it.
     */
    private void discardCamera(UVCCamera camera) {
        try {
            camera.stopKeyImu();
        } catch (Exception e) {
        }
        try {
            camera.stopPreview();
            camera.close();
        } catch (Exception e) {
        }
        try {
            camera.destroy();
        } catch (Exception e) {
        }
    }

    /**
     * An exact match for the target size wins at once. Otherwise the code keeps the listed size
     * with the same aspect ratio whose width is nearest the target, and if none has that ratio it
     * uses the first listed size.
     */
    private void selectPreviewSize(UVCCamera cam){
        if(cam != null){
            String str = cam.getSupportedSize();
            XLog.i(TAG,"usb camera support size str: %s", str);
            List<Size> list = cam.getSupportedSizeList();
            Size bestSize = null;
            for(Size size:list){
                XLog.i(TAG,"usb camera support size: %d %d %d",size.width,size.height,size.frame_type);
                // break ends the search at once, so an exact match overrides any near match found
                // earlier in the list.
                if(size.width == preViewWidth && size.height == preViewHeight){
                    bestSize = size;
                    break;
                }
                // same aspect ratio, closest width
                if(size.width * preViewHeight == size.height * preViewWidth){
                    // The ratio check cross-multiplies integers instead of dividing. For a
                    // 1920x1080 target, 1280x720 passes (1280*1080 = 720*1920 = 1382400), while
                    // 640x480 fails (640*1080 = 691200 but 480*1920 = 921600).
                    if(bestSize == null || Math.abs(bestSize.width - preViewWidth) > Math.abs(size.width - preViewWidth)){
                        bestSize = size;
                    }
                }
            }
            if(bestSize != null){
                preViewWidth = bestSize.width;
                preViewHeight = bestSize.height;
            }else{
                //具体的特例处理
                if (list != null) {
                    // With no ratio match, the first size the camera lists is used as is.
                    preViewWidth = list.get(0).width;
                    preViewHeight = list.get(0).height;
                    XLog.i(TAG,"special device");
                }
            }
        }
    }
}
