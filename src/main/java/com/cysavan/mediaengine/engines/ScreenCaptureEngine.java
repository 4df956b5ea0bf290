/*
 * Turns the device screen into camera frames in several steps. openCamera picks the capture size
 * and starts the capture service, and the service then calls start with the screen density. start
 * either uses a stored grant or asks the current activity for one, and the answer comes back
 * through onPermissionResult. startProjection builds a handler thread, an RGBA ImageReader and a
 * virtual display that mirrors the screen onto the reader's surface. Each image is converted in
 * deliver, and stop tears all of this down. inUse and resultData decide whether a permission
 * answer starts capture at once or waits.
 */
package com.cysavan.mediaengine.engines;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.miriren.common.utils.XLog;
import com.cysavan.mediaengine.api.AbstractCameraEngine;
import com.cysavan.mediaengine.utils.YUVUtil;
import com.cysavan.publiclib.base.AppManager;

import java.nio.ByteBuffer;

/**
 * The screen as a camera, through MediaProjection. Opening it starts ScreenCaptureService (the
 * foreground service a projection needs), which calls start; the first start asks the user's
 * permission through ScreenSharePermissionFragment. Frames go to onNewFrameListener as NV21.
 */
public class ScreenCaptureEngine extends AbstractCameraEngine {
    private static final String TAG = "ScreenCaptureEngine";

    /**
     * Codes passed to listener.onError: 1 when no activity is in front to ask the permission from,
     * 2 when the manager returns no projection.
     */
    public static final int ERROR_NO_PERMISSION_ACTIVITY = 1;
    public static final int ERROR_PROJECTION = 2;

    private final Context mContext;
    private OnScreenCaptureListener listener;
    /**
     * The last granted permission. A null resultData means no unused grant; it is cleared once a
     * projection is made from it or fails.
     */
    private int resultCode;
    private Intent resultData;
    /**
     * Stays 1 until start passes the real screen density.
     */
    private int density = 1;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    private HandlerThread imageThread;
    /**
     * Buffers reused from frame to frame, only touched on the capture thread, and reallocated when
     * a size changes.
     */
    private byte[] rgba;
    private byte[] nv21;

    public interface OnScreenCaptureListener {
        void onStarted();

        void onError(int errorCode);

        void onCancelled();
    }

    public ScreenCaptureEngine(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setOnScreenCaptureListener(OnScreenCaptureListener listener) {
        this.listener = listener;
    }

    @Override
    public int openCamera(int qualityLevel, SurfaceTexture surfaceTexture) {
        XLog.i(TAG, "openCamera quality: %d", qualityLevel);
        // For example, quality 2 gives 1920x1080; 0, 1 or any other value gives 1280x720.
        preViewWidth = qualityLevel == 2 ? 1920 : 1280;
        preViewHeight = qualityLevel == 2 ? 1080 : 720;
        // Set before the service starts, so that a permission answer arriving later still starts
        // the projection.
        inUse = true;
        Intent intent = new Intent(mContext, ScreenCaptureService.class);
        // From API 26 on, a service started from the background must use startForegroundService.
        if (Build.VERSION.SDK_INT >= 26) {
            mContext.startForegroundService(intent);
        } else {
            mContext.startService(intent);
        }
        return 0;
    }

    @Override
    public int closeCamera() {
        XLog.i(TAG, "closeCamera");
        // Cleared first, so that a permission answer arriving after close does not start a
        // projection.
        inUse = false;
        mContext.stopService(new Intent(mContext, ScreenCaptureService.class));
        stop();
        return 0;
    }

    @Override
    public String getInfo() {
        return "screen";
    }

    /**
     * Starts capturing at the screen's density, asking the user first when no permission has
     * been given yet.
     */
    public synchronized void start(int screenDensity) {
        density = screenDensity;
        if (resultData == null) {
            Activity activity = AppManager.getAppManager().currentActivity();
            if (activity == null) {
                XLog.e(TAG, "start: no activity to ask the permission from");
                if (listener != null) {
                    listener.onError(ERROR_NO_PERMISSION_ACTIVITY);
                }
                return;
            }
            // The projection starts later, from onPermissionResult, if the camera is still open
            // then.
            ScreenSharePermissionFragment.requestPermission(activity);
            return;
        }
        startProjection();
    }

    /**
     * The user's answer to the screen capture request.
     */
    public synchronized void onPermissionResult(int code, Intent data) {
        // The stored grant is left unchanged on a refusal.
        if (code != Activity.RESULT_OK || data == null) {
            XLog.i(TAG, "screen capture refused");
            if (listener != null) {
                listener.onCancelled();
            }
            return;
        }
        resultCode = code;
        resultData = data;
        // If the camera was closed in the meantime, the grant is kept for the next start.
        if (inUse) {
            startProjection();
        }
    }

    private void startProjection() {
        // An existing projection is kept, and the stored grant stays unused.
        if (mediaProjection != null) {
            return;
        }
        MediaProjectionManager manager =
                (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mediaProjection = manager.getMediaProjection(resultCode, resultData);
        if (mediaProjection == null) {
            // A permission is good for one projection; the next start asks again.
            resultData = null;
            if (listener != null) {
                listener.onError(ERROR_PROJECTION);
            }
            return;
        }
        // One thread runs the projection callback, the image callbacks and the display callbacks,
        // so deliver never runs twice at once.
        imageThread = new HandlerThread("ScreenCapture");
        imageThread.start();
        Handler handler = new Handler(imageThread.getLooper());
        // When the system ends the projection, the display, reader and thread are freed as well.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stop();
            }
        }, handler);
        // Holds at most two images. acquireLatestImage skips older ones, and try-with-resources
        // returns each image so the reader does not run dry.
        imageReader = ImageReader.newInstance(preViewWidth, preViewHeight, PixelFormat.RGBA_8888, 2);
        imageReader.setOnImageAvailableListener(reader -> {
            try (Image image = reader.acquireLatestImage()) {
                if (image != null) {
                    deliver(image);
                }
            }
        }, handler);
        // AUTO_MIRROR shows the default display's content scaled into preViewWidth x
        // preViewHeight.
        virtualDisplay = mediaProjection.createVirtualDisplay("ScreenCapture", preViewWidth, preViewHeight, density,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, handler);
        // Used up: the next projection needs a new permission.
        resultData = null;
        if (listener != null) {
            listener.onStarted();
        }
    }

    private void deliver(Image image) {
        // RGBA_8888 has one plane. Its row stride may be larger than width*4 because of padding,
        // so the stride goes to the converter.
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int rowStride = plane.getRowStride();
        // Sized to the whole buffer, padding included.
        if (rgba == null || rgba.length != buffer.remaining()) {
            rgba = new byte[buffer.remaining()];
        }
        buffer.get(rgba);
        // NV21 is a full Y plane plus interleaved VU at quarter size, so 1280x720 gives 921600 +
        // 460800 = 1382400 bytes.
        if (nv21 == null || nv21.length != preViewWidth * preViewHeight * 3 / 2) {
            nv21 = new byte[preViewWidth * preViewHeight * 3 / 2];
        }
        YUVUtil.rgbaToNv21(rgba, rowStride, preViewWidth, preViewHeight, nv21);
        // Read once, so the listener can't turn null between the check and the call.
        OnNewFrameListener frameListener = onNewFrameListener;
        if (frameListener != null) {
            // The same nv21 array is refilled on the next frame.
            frameListener.onNewFrame(nv21, preViewWidth, preViewHeight, 0);
        }
    }

    public synchronized void stop() {
        // The display goes first, so it stops writing into the reader's surface before the reader
        // closes.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (mediaProjection != null) {
            MediaProjection projection = mediaProjection;
            // Cleared before projection.stop(), so the onStop callback's call to stop finds no
            // projection left to stop.
            mediaProjection = null;
            projection.stop();
        }
        if (imageThread != null) {
            // Lets messages already queued on the thread finish before its looper ends.
            imageThread.quitSafely();
            imageThread = null;
        }
    }

    /**
     * Ends the capture and forgets the permission.
     */
    public void release() {
        closeCamera();
        // Dropping the grant makes the next start ask the user again.
        resultData = null;
    }
}
