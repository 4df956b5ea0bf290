package com.cysavan.mediaengine.api;

import android.content.Context;
import android.graphics.SurfaceTexture;

/**
 * A source of local video frames (phone camera, USB camera, screen, external source): it opens at
 * a quality level and hands each NV21 frame to its OnNewFrameListener.
 */
public interface ICameraEngine {

    /**
     * @return 0 when the camera opened
     */
    int openCamera(int qualityLevel, SurfaceTexture surfaceTexture);

    int closeCamera();

    String getInfo();

    boolean inUse();

    void setOrientation(int rotation);

    void setOnNewFrameListener(OnNewFrameListener onNewFrame);

    int getPreViewWidth();

    int getPreViewHeight();

    boolean isFrontCamera();

    boolean switchFlashLight(Context context);

    void openFlashLight(Context context);

    void closeFlashLight(Context context);

    void handleZoom(float scaleFactor);

    void handleFocusMetering(int x, int y, FocusCallback callback);

    interface OnNewFrameListener {
        void onNewFrame(byte[] data, int width, int height, int rotation);
    }

    interface FocusCallback {
        void onFocus(boolean success);
    }
}
