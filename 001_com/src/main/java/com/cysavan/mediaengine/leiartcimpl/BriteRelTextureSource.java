/*
 * Feeds locally rendered textures to the video consumer that the engine hands over through the
 * IVideoSource callbacks, and passes the same textures to the outer class's render and drawBitmap
 * for preview. startThread creates a LocalVideoThread. Raw or GLES camera frames pushed in through
 * the input methods are forwarded to that thread, and it calls back consumeTextureFrame,
 * drawToPreview and drawDefaultPreview. previewTextureMatrix, rewritten by setLandscape, sets the
 * preview orientation.
 */
package com.cysavan.mediaengine.leiartcimpl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.Matrix;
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
 * 自定义的视频，设置到LeiaRtcEngine，用于推流
 * 包含 IVideoSource 和内部线程
 */
public class BriteRelTextureSource extends AbstractSurfaceCallback implements IVideoSource{
    private static final String TAG = "BriteRelTextureSource";
    private Context mContext;

    /**
     * Set by onInitialize and cleared by onDispose; consumeTextureFrame checks it for null, so
     * frames produced outside that window are dropped rather than delivered.
     */
    IVideoFrameConsumer mConsumer;
    private EGLContext mEGLContext;
    private String gamePath;
    /**
     * True keeps the preview matrix at identity; false makes setLandscape rotate the preview
     * texture by 90 degrees.
     */
    private boolean isLandscape =true; //横屏或者竖屏
    private LocalVideoThread videoThread;

    public BriteRelTextureSource(Context context, EGLContext eglContext, String gamePath) {
        this.mContext = context;
        this.mEGLContext = eglContext;
        this.gamePath = gamePath;
    }

    /**
     * Requires startThread to have run: videoThread is dereferenced without a null check, so
     * calling this earlier or after stopThread throws NullPointerException.
     */
    public void takePicture(IMediaEngine.TakePicture callback) {
        videoThread.takePicture(callback);
    }

    /**
     * These three getters return enum ordinals, so the ints the consumer sees depend on the
     * declaration order of the org.briterel enums.
     */
    @Override
    public int getBufferType() {
        // TODO: only support NV21?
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
        // Returning true accepts the consumer, which is kept until onDispose.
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

    public void startThread(int qualityLevel) {
        // A new thread object is built on every call; it is started first and then told to start
        // rendering.
        videoThread = new LocalVideoThread(mContext, gamePath,qualityLevel);
        videoThread.start();
        videoThread.startRenderer();
    }

    public void stopThread() {
        if (videoThread != null) {
            // The renderer is stopped before the thread is interrupted; clearing the field
            // afterwards turns the input methods and getSurfaceTexture into no-ops.
            videoThread.stopRenderer();
            videoThread.interrupt();
            videoThread = null;
        }
    }

    /**本地画面的渲染线程，将纹理帧交给 consumer 并绘制预览*/
    class LocalVideoThread extends AbstractLocalRenderer {
        public LocalVideoThread(Context context, String gamePath, int qualityLevel) {
            super(context, BriteRelTextureSource.this.mEGLContext, gamePath, qualityLevel);
        }
        @Override
        public void consumeTextureFrame(int textureId, EGLContext context, int width, int height, long timestamp) {
            if (mConsumer != null) {
                // The texture goes out as an RGB texture with the identity matrix and rotation 0,
                // stamped with System.nanoTime at hand-off; the timestamp argument and EGL context
                // are not passed on.
                mConsumer.consumeTextureVideoFrame(textureId, VideoFrame.TextureBuffer.Type.RGB.ordinal(), width, height, 0,
                        GlUtil.IDENTITY_MATRIX, false, System.nanoTime());
            }

        }

        @Override
        public void drawToPreview(int textureId, EglBase eglBase) {
            BriteRelTextureSource.this.render(textureId, eglBase);
        }

        /**默认预览图*/
        @Override
        public void drawDefaultPreview(Bitmap bitmap) {
            BriteRelTextureSource.this.drawBitmap(bitmap);
        }


    }

    @Override
    public void onDispose() {
        XLog.i(TAG, "onDispose");
        mConsumer = null;
    }

    public void inputVideoFrame(byte[] data, int len, int width, int height, int fmt, int mirror, long timestamp, SlamInfo slamInfo){
        // Frames are silently dropped while no thread is running.
        if (videoThread!=null) {
            videoThread.inputVideoFrame(data, len, width, height, fmt, mirror, timestamp, slamInfo);
        }
    }

    public void inputVideoFrameGLES(SurfaceTexture surface, int textureId, float[] mtx, int width, int height, int fmt, int mirror, long timestamp) {
        if (videoThread!=null) {
            videoThread.inputVideoFrameGLES(surface,textureId, mtx, width, height, fmt, mirror, timestamp);
        }
    }

    public SurfaceTexture getSurfaceTexture() {
        // Null before startThread and after stopThread.
        if (videoThread!=null) {
           return videoThread.getSurfaceTexture();
        }
        return null;
    }


    public void setLandscape(Boolean island) {
        isLandscape = island;
        setLandscape();
    }

    private void setLandscape() {
        // Landscape uses the texture as is. Portrait rotates texture coordinates 90 degrees around
        // the centre (0.5, 0.5) by translating there, rotating about z and translating back.
        // Traced: corner (0, 0) moves to (-0.5, -0.5), rotates to (0.5, -0.5) and lands at (1, 0).
        if (isLandscape) {
            android.opengl.Matrix.setIdentityM(previewTextureMatrix, 0);
        }else {
            Matrix.setIdentityM(previewTextureMatrix, 0);
            Matrix.translateM(previewTextureMatrix, 0, 0.5f, 0.5f, 0f);
            Matrix.rotateM(previewTextureMatrix, 0, 90.0f, 0.0f, 0.0f, 1.0f);
            Matrix.translateM(previewTextureMatrix, 0, -0.5f, -0.5f, 0f);
        }
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);
        // Reapplies the orientation matrix after the base class has handled the new surface.
        setLandscape();
    }
}
