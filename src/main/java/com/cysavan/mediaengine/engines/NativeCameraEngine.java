/*
 * Drives one phone camera, front or back as fixed at construction, through
 * android.hardware.Camera. openCamera takes the first camera with that facing, picks a preview
 * size from the quality level and starts an NV21 preview that cycles one reused callback buffer.
 * Each filled buffer goes to onNewFrameListener with a rotation, then back to the camera. Flash,
 * zoom and focus change the open camera's parameters and do nothing while no camera is held.
 * Opening, closing and those changes are synchronized on the engine.
 */
package com.cysavan.mediaengine.engines;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.miriren.common.utils.XLog;
import com.cysavan.mediaengine.MediaEngineConstant;
import com.cysavan.mediaengine.api.AbstractCameraEngine;

import java.util.Collections;
import java.util.List;

/**
 * The phone's back or front camera through android.hardware.Camera. Each preview frame goes to
 * onNewFrameListener as NV21 at the preview size.
 */
public class NativeCameraEngine extends AbstractCameraEngine {
    private static final String TAG = "NativeCameraEngine";

    private final Context mContext;
    private Camera mCamera;
    private int cameraOrientation;
    private SurfaceTexture dummyTexture;

    public NativeCameraEngine(Context context, boolean isFront) {
        mContext = context;
        isFrontCamera = isFront;
    }

    /**
     * Quality 2 asks for 1920x1080 and any other for 1280x720; the camera's nearest size is used.
     *
     * @return 0 when the preview started, -1 when the camera is missing or can't be opened
     */
    @Override
    public synchronized int openCamera(int qualityLevel, SurfaceTexture surfaceTexture) {
        XLog.i(TAG, "openCamera front: %b quality: %d", isFrontCamera, qualityLevel);
        // A second open while a camera is held reports success and keeps the current size and
        // texture; the new quality level and surfaceTexture are ignored.
        if (mCamera != null) {
            return 0;
        }
        int cameraId = findCameraId();
        if (cameraId < 0) {
            XLog.e(TAG, "no camera facing " + (isFrontCamera ? "front" : "back"));
            return -1;
        }
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            // The sensor orientation is kept for the rotation reported with frames in portrait.
            cameraOrientation = info.orientation;
            mCamera = Camera.open(cameraId);
            Camera.Parameters parameters = mCamera.getParameters();
            Camera.Size size = chooseSize(parameters.getSupportedPreviewSizes(),
                    qualityLevel == 2 ? 1920 : 1280, qualityLevel == 2 ? 1080 : 720);
            // When the camera lists no preview sizes, whatever preViewWidth and preViewHeight held
            // before is used.
            if (size != null) {
                preViewWidth = size.width;
                preViewHeight = size.height;
            }
            parameters.setPreviewSize(preViewWidth, preViewHeight);
            parameters.setPreviewFormat(ImageFormat.NV21);
            // Continuous video focus is set only if the camera lists it; otherwise its default
            // focus mode stays.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            mCamera.setParameters(parameters);
            // A caller without a texture gets one owned by the engine and freed in releaseCamera;
            // the preview is then shown nowhere, and frames arrive only through the callback.
            if (surfaceTexture == null) {
                dummyTexture = new SurfaceTexture(0);
                surfaceTexture = dummyTexture;
            }
            mCamera.setPreviewTexture(surfaceTexture);
            // NV21 has 12 bits per pixel, so 1280x720 needs 1280 × 720 × 12 / 8 = 1,382,400 bytes.
            int bufferSize = preViewWidth * preViewHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
            // Only one buffer is queued, so the camera fills it and has none for later frames
            // until onPreviewFrame gives it back.
            mCamera.addCallbackBuffer(new byte[bufferSize]);
            mCamera.setPreviewCallbackWithBuffer(this::onPreviewFrame);
            mCamera.startPreview();
        } catch (Exception e) {
            XLog.e(TAG, "openCamera: " + e);
            releaseCamera();
            return -1;
        }
        inUse = true;
        return 0;
    }

    /**
     * The same array is returned to the camera as soon as the listener returns, so a listener that
     * keeps frame data must copy it.
     */
    private void onPreviewFrame(byte[] data, Camera camera) {
        if (data == null) {
            return;
        }
        OnNewFrameListener listener = onNewFrameListener;
        if (listener != null) {
            // In portrait the sensor orientation is passed on, e.g. 90 for a sensor mounted at 90;
            // in any other screen orientation the rotation is 0.
            int rotation = preViewRotation == MediaEngineConstant.ScreenOrientation.PORTRAIT ? cameraOrientation : 0;
            listener.onNewFrame(data, preViewWidth, preViewHeight, rotation);
        }
        camera.addCallbackBuffer(data);
    }

    @Override
    public synchronized int closeCamera() {
        XLog.i(TAG, "closeCamera front: %b", isFrontCamera);
        // Closing always reports 0; on an engine that is not open it only clears inUse.
        inUse = false;
        releaseCamera();
        return 0;
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is cleared before the preview stops, so no frame reaches onPreviewFrame
            // while the camera is being released.
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (dummyTexture != null) {
            dummyTexture.release();
            dummyTexture = null;
        }
    }

    @Override
    public String getInfo() {
        return isFrontCamera ? "front camera" : "back camera";
    }

    @Override
    public synchronized boolean switchFlashLight(Context context) {
        if (mCamera == null) {
            return false;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        // The result is the torch state read back after the toggle, so on a camera without torch
        // mode it is false.
        boolean on = Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode());
        if (on) {
            closeFlashLight(context);
        } else {
            openFlashLight(context);
        }
        return Camera.Parameters.FLASH_MODE_TORCH.equals(mCamera.getParameters().getFlashMode());
    }

    @Override
    public synchronized void openFlashLight(Context context) {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    @Override
    public synchronized void closeFlashLight(Context context) {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        // An unsupported mode, or a camera with no flash mode list, leaves the parameters
        // untouched.
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
        }
    }

    /**
     * Scales the current zoom by scaleFactor (a pinch's factor), within the camera's range.
     */
    @Override
    public synchronized void handleZoom(float scaleFactor) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        if (!parameters.isZoomSupported()) {
            return;
        }
        int max = parameters.getMaxZoom();
        int zoom = parameters.getZoom();
        // The step is the factor's distance from 1 times the zoom range, at least 1. With max 60
        // and zoom 10, a factor of 1.2 gives 10 + 12 = 22, and 1.01 gives 10 + 1 = 11. A factor of
        // 0.5 gives 10 − 30, clamped to 0, and a factor of exactly 1 takes the second branch and
        // gives 9.
        int next = scaleFactor > 1f ? zoom + Math.max(1, (int) ((scaleFactor - 1f) * max))
                : zoom - Math.max(1, (int) ((1f - scaleFactor) * max));
        parameters.setZoom(Math.max(0, Math.min(max, next)));
        mCamera.setParameters(parameters);
    }

    /**
     * Focuses on (x, y) in preview pixels; callback hears whether focusing succeeded.
     */
    @Override
    public synchronized void handleFocusMetering(int x, int y, FocusCallback callback) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters.getMaxNumFocusAreas() > 0) {
            // Focus areas are in -1000..1000 on both axes.
            int cx = x * 2000 / preViewWidth - 1000;
            int cy = y * 2000 / preViewHeight - 1000;
            Rect rect = new Rect(Math.max(-1000, cx - 100), Math.max(-1000, cy - 100),
                    Math.min(1000, cx + 100), Math.min(1000, cy + 100));
            // Weight 1000 is the top of Camera.Area's 1..1000 range.
            parameters.setFocusAreas(Collections.singletonList(new Camera.Area(rect, 1000)));
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            mCamera.setParameters(parameters);
        }
        // A focus run in progress is cancelled so the new area is used. On cameras without focus
        // areas, autofocus still runs in the current focus mode and the callback still hears the
        // result.
        mCamera.cancelAutoFocus();
        mCamera.autoFocus((success, camera) -> {
            if (callback != null) {
                callback.onFocus(success);
            }
        });
    }

    private int findCameraId() {
        int facing = isFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The lowest camera id with the wanted facing is used, even when a device has several such
        // cameras.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The size equal to width x height, else the one of the same aspect closest in width, else the
     * first one.
     */
    private static Camera.Size chooseSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (size.width == width && size.height == height) {
                return size;
            }
            // Cross-multiplying compares aspect ratios without division. For a 1920x1080 target
            // among 1280x720, 1440x1080 and 2560x1440, the 4:3 size is skipped. Both 16:9 sizes
            // are 640 wide of the target, and the strict comparison keeps the first, 1280x720.
            if (size.width * height == size.height * width
                    && (best == null || Math.abs(size.width - width) < Math.abs(best.width - width))) {
                best = size;
            }
        }
        // With no size of the target's aspect, the first listed size is used whatever its shape.
        return best != null ? best : sizes.get(0);
    }
}
