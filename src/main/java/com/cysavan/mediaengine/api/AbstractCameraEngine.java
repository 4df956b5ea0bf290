/*
 * Base for camera engines that keeps the preview state and frame listener for subclasses, which
 * set inUse and the size fields and read the listener. It starts at a 1280x720 back-camera preview
 * with rotation 0. Flash, zoom and focus-metering calls do nothing, and switchFlashLight reports
 * false, unless a subclass overrides them.
 */
package com.cysavan.mediaengine.api;

import android.content.Context;

public abstract class AbstractCameraEngine implements ICameraEngine {

    /**
     * Stored for subclasses to call as frames arrive; this class never invokes it.
     */
    protected OnNewFrameListener onNewFrameListener;
    protected boolean inUse;
    protected int preViewWidth = 1280;
    protected int preViewHeight = 720;
    protected int preViewRotation = 0;
    protected boolean isFrontCamera = false;

    @Override
    public boolean inUse() {
        return inUse;
    }

    @Override
    public void setOrientation(int rotation) {
        // Only records the value; nothing here applies it to the camera.
        this.preViewRotation = rotation;
    }

    @Override
    public void setOnNewFrameListener(OnNewFrameListener onNewFrame) {
        this.onNewFrameListener = onNewFrame;
    }

    @Override
    public int getPreViewWidth() {
        return preViewWidth;
    }

    @Override
    public int getPreViewHeight() {
        return preViewHeight;
    }

    @Override
    public boolean isFrontCamera() {
        return isFrontCamera;
    }

    @Override
    public boolean switchFlashLight(Context context) {
        return false;
    }

    @Override
    public void openFlashLight(Context context) {

    }

    @Override
    public void closeFlashLight(Context context) {

    }

    @Override
    public void handleZoom(float scaleFactor) {

    }

    @Override
    public void handleFocusMetering(int x, int y, FocusCallback callback) {

    }
}
