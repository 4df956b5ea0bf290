/*
 * Supplies locally rendered video to the BriteRel engine as a custom video source. The engine
 * hands over a frame consumer through onInitialize. An inner renderer thread, built by
 * startThread, takes camera frames from inputVideoFrame or inputVideoFrameGLES and passes each
 * rendered texture to that consumer. The same thread draws to the preview through the inherited
 * render and drawBitmap. Input is dropped while no thread runs, and textures are dropped while no
 * consumer is attached.
 */
package com.cysavan.mediaengine.leiartcimpl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.view.SurfaceHolder;

import com.miriren.common.utils.XLog;
import com.cysavan.mediaengine.api.AbstractLocalRenderer;
import com.cysavan.mediaengine.api.AbstractSurfaceCallback;
import com.cysavan.mediaengine.api.IMediaEngine;
import com.cysavan.mediaengine.gles.core.EglBase;
import com.cysavan.mediaengine.gles.core.GlUtil;
import com.cysavan.mediaengine.vslam.SlamInfo;

import org.briterel.IVideoFrameConsumer;
import org.briterel.IVideoSource;
import org.briterel.VideoCaptureType;
import org.briterel.VideoContentHint;
import org.briterel.VideoFrame;
import org.briterel.VideoPixelFormat;

/**
 * Bridges the local preview surface and the BriteRel engine: frames rendered by LocalVideoThread
 * are handed to the engine's consumer as textures.
 */
public class BriteRelTextureSource extends AbstractSurfaceCallback implements IVideoSource {
    private static final String TAG = "BriteRelTextureSource";

    /**
     * Set by onInitialize and cleared by onDispose; consumeTextureFrame checks it for null, so
     * frames produced outside that window are discarded.
     */
    IVideoFrameConsumer mConsumer;
    private LocalVideoThread videoThread;
    private Context mContext;
    private EGLContext mEGLContext;
    private String gamePath;
    private boolean isLandscape = true;

    public BriteRelTextureSource(Context context, EGLContext eglContext, String gamePath) {
        this.mContext = context;
        this.mEGLContext = eglContext;
        this.gamePath = gamePath;
    }

    /**
     * Needs a running thread: videoThread is null before startThread and after stopThread, and
     * this call has no null check.
     */
    public void takePicture(IMediaEngine.TakePicture takePictureCallback) {
        videoThread.takePicture(takePictureCallback);
    }

    /**
     * The engine interface takes ints, so these three getters report enum ordinals.
     */
    @Override
    public int getBufferType() {
        return VideoPixelFormat.VIDEO_PIXEL_NV21.ordinal();
    }

    @Override
    public int getVideoCaptureType() {
        return VideoCaptureType.VIDEO_CAPTURE_CAMERA.ordinal();
    }

    @Override
    public int getVideoContentHint() {
        return VideoContentHint.CONTENT_HINT_DETAILS.ordinal();
    }

    @Override
    public boolean onInitialize(IVideoFrameConsumer consumer) {
        XLog.i(TAG, "onInitialize");
        mConsumer = consumer;
        return true;
    }

    @Override
    public boolean onStart() {
        XLog.i(TAG, "onStart");
        return true;
    }

    @Override
    public void onStop() {
        XLog.i(TAG, "onStop");
    }

    public void startThread(int recordingBitrate) {
        // Each call builds a new renderer sharing the EGL context given to the constructor;
        // startRenderer runs before start(), because run() loops only while it is set.
        videoThread = new LocalVideoThread(mContext, gamePath, recordingBitrate);
        videoThread.startRenderer();
        videoThread.start();
    }

    /**
     * stopRenderer ends the run loop and interrupt wakes the thread if it is blocked; nulling the
     * field turns the input methods and getSurfaceTexture into no-ops.
     */
    public void stopThread() {

        if (videoThread != null) {
            videoThread.stopRenderer();
            videoThread.interrupt();
            videoThread = null;
        }

    }

    @Override
    public void onDispose() {
        XLog.i(TAG, "onDispose");
        mConsumer = null;
    }


    public void inputVideoFrame(byte[] data, int cameraFrameType, int width, int height, int format, int surfaceOrientation, long timeStamp, SlamInfo mSlamInfo) {
        if (videoThread != null)
            videoThread.inputVideoFrame(data, cameraFrameType, width, height, format, surfaceOrientation, timeStamp,mSlamInfo);
    }

    public void inputVideoFrameGLES(SurfaceTexture surfaceTexture, int textureId, float[] STMatrix, int cameraFrameType, int width, int height,
                                    int surfaceOrientation, long timeStamp) {
        if (videoThread != null)
            videoThread.inputVideoFrameGLES(surfaceTexture, textureId, STMatrix, cameraFrameType, width, height, surfaceOrientation, timeStamp);
    }

    public SurfaceTexture getSurfaceTexture() {
        return videoThread != null ? videoThread.getSurfaceTexture() : null;
    }

    /**
     * Inner (non-static) class, so it reads the outer mEGLContext for its superclass and the outer
     * mConsumer for each frame.
     */
    class LocalVideoThread extends AbstractLocalRenderer {

        public LocalVideoThread(Context context, String gamePath, int recordingBitrate) {
            super(context, mEGLContext, gamePath, recordingBitrate);
        }

        @Override
        public void consumeTextureFrame(int textureId, EGLContext eglContext, int width, int height, long time) {
            if (mConsumer != null)
                mConsumer.consumeTextureVideoFrame(textureId, VideoFrame.TextureBuffer.Type.RGB.ordinal(), width, height, 0, GlUtil.IDENTITY_MATRIX, false, System.nanoTime());
        }

        @Override
        public void drawToPreview(int textureId, EglBase mEgl) {
            BriteRelTextureSource.this.render(textureId, mEgl);
        }

        @Override
        public void drawDefaultPreview(Bitmap bitmap) {
            BriteRelTextureSource.this.drawBitmap(bitmap);
        }
    }

    /**
     * 默认横屏的翻转方式
     */
    public void setLandscape(Boolean island) {
        // A null Boolean throws here on unboxing.
        this.isLandscape = island;
        setLandscape();
    }

    /**
     * Landscape leaves previewTextureMatrix as identity; portrait rotates it 90 degrees about the
     * texture centre by moving the centre to the origin, rotating and moving back. For example,
     * texture point (0,0) becomes (-0.5,-0.5), then (0.5,-0.5), then (1,0).
     */
    private void setLandscape() {
        if (isLandscape) {
            //LandScape
            android.opengl.Matrix.setIdentityM(previewTextureMatrix, 0);
        } else {
            //Port
            android.opengl.Matrix.setIdentityM(previewTextureMatrix, 0);
            android.opengl.Matrix.translateM(previewTextureMatrix, 0, 0.5f, 0.5f, 0f);
            android.opengl.Matrix.rotateM(previewTextureMatrix, 0, 90, 0, 0, 1);
            android.opengl.Matrix.translateM(previewTextureMatrix, 0, -0.5f, -0.5f, 0f);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);
        // Rebuilds the matrix from the stored flag after the superclass has handled the new
        // surface size.
        setLandscape();
    }

}
