/*
 * Off-screen renderer thread that composites camera frames with SLAM overlays and hands the result
 * to subclasses as a texture. The constructor builds a pbuffer EGL context, the shader programs
 * and the Game scene, then detaches the context. Producers feed frames either as YUV bytes through
 * inputVideoFrame, which signals the run loop, or as an OES texture through inputVideoFrameGLES,
 * which draws at once on the calling thread. All frame state and drawing are guarded by one
 * ReentrantLock, and each path makes the EGL context current only around its own drawing. draw
 * renders into a renderbuffer framebuffer, blits it into a texture framebuffer, and passes that
 * texture to the abstract consume and preview methods.
 */
package com.cysavan.mediaengine.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;

import com.drasarex.gameplaylib.Game;
import com.miriren.common.utils.XLog;
import com.cysavan.miriren.R;
import com.cysavan.mediaengine.MediaEngineConstant;
import com.cysavan.mediaengine.MediaEngineHolder;
import com.cysavan.mediaengine.entity.ExtImageInfo;
import com.cysavan.mediaengine.gles.GameArrow;
import com.cysavan.mediaengine.gles.Program3dBrush;
import com.cysavan.mediaengine.gles.ProgramCircle;
import com.cysavan.mediaengine.gles.ProgramExtImage;
import com.cysavan.mediaengine.gles.ProgramFailed;
import com.cysavan.mediaengine.gles.ProgramImage;
import com.cysavan.mediaengine.gles.ProgramIndex;
import com.cysavan.mediaengine.gles.ProgramPoints;
import com.cysavan.mediaengine.gles.ProgramStatus;
import com.cysavan.mediaengine.gles.ProgramText;
import com.cysavan.mediaengine.gles.ProgramTextureOES;
import com.cysavan.mediaengine.gles.ProgramYUVFrame;
import com.cysavan.mediaengine.gles.core.EglBase;
import com.cysavan.mediaengine.gles.core.GlUtil;
import com.cysavan.mediaengine.vslam.FailedInfo;
import com.cysavan.mediaengine.vslam.MarkerInfo;
import com.cysavan.mediaengine.vslam.PlaneInfo;
import com.cysavan.mediaengine.vslam.SlamInfo;
import com.cysavan.publiclib.utils.LeiaBoxUtils;
import com.cysavan.publiclib.utils.image.BitmapUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 本地渲染器
 */

public abstract class AbstractLocalRenderer extends Thread {

    private final String TAG = this.getClass().getSimpleName();
    private final Context mContext;
    private final EGLContext sharedContext;
    private final String gamePath;

    private EglBase mEglCore;
    private SurfaceTexture mSurfaceTexture;
    private int viewPortWidth = 1280;
    private int viewPortHeight = 720;
    /**
     * Orthographic projection sized to the viewport aspect, used for the flat overlays such as
     * status, circles, text and images.
     */
    private final float[] orthoProjectM = new float[16];

    /**
     * Gates both the run loop and draw; volatile because it is set from other threads than the
     * renderer.
     */
    private volatile boolean mHasStarted = false;
    private volatile boolean mHasCreateSurface = false;
    private final ReentrantLock mLock;
    private final Condition mNewFrameCond;
    private final float[] textureMatrix = new float[16];
    /**
     * Chooses the frame source in draw: true uses frameBuffer with programYUVFrame, false uses the
     * OES texture and textureMatrix.
     */
    private boolean useYUVFrame = true;
    private ByteBuffer frameBuffer;
    private int frameWidth;
    private int frameHeight;
    private long frameTimestamp;
    private SlamInfo mSlamInfo = new SlamInfo();
    private int[] textureIds;
    private int[] frameBufferIds;
    /**
     * Minimum milliseconds between drawn frames; the default 50 caps output at about 20 frames per
     * second.
     */
    private int interval = 50;
    private long lastFrameTime = 0;
    private int isMirror = 1;
    /**
     * One-shot capture request; draw reads it back and clears it after delivering a single bitmap.
     */
    private IMediaEngine.TakePicture takePicture;

    private ProgramIndex programIndex;
    private ProgramPoints programPoints;
    private ProgramCircle programCircle;
    private GameArrow gameArrow;
    private ProgramImage programImage;
    private ProgramExtImage programExtImage;
    private ProgramText programText;
    private ProgramYUVFrame programYUVFrame;
    private ProgramTextureOES programTextureOES;
    private ProgramStatus programStatus;
    private ProgramFailed programFailed;
    private Program3dBrush program3dBrush;

    public AbstractLocalRenderer(Context context, String path, int quality) {
        this(context, null, path, quality);
    }

    /**
     * Quality 2 selects a 1920x1080 viewport and any other value 1280x720. prepare runs here, so
     * GL setup happens on the constructing thread, not on this renderer thread.
     */
    public AbstractLocalRenderer(Context context, EGLContext glContext, String path, int quality) {
        XLog.i(TAG, "AbstractLocalRenderer " + path);
        this.mContext = context.getApplicationContext();
        this.sharedContext = glContext;
        this.gamePath = path + File.separator + "game";
        mLock = new ReentrantLock();
        mNewFrameCond = mLock.newCondition();
        if (quality == 2) {
            viewPortWidth = 1920;
            viewPortHeight = 1080;
        } else {
            viewPortWidth = 1280;
            viewPortHeight = 720;
        }
        prepare();
    }


    public EglBase getEglCore() {
        return mEglCore;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * Latches the newest image into the OES texture, under the lock and with the context current,
     * before returning the SurfaceTexture.
     */
    public SurfaceTexture getSurfaceTexture() {
        mLock.lock();
        try {
            mEglCore.makeCurrent();
            mSurfaceTexture.updateTexImage();
            mEglCore.detachCurrent();
        } catch (Exception e) {
            XLog.e(TAG , "getSurfaceTexture: "+e.getLocalizedMessage());
        }
        mLock.unlock();
        return mSurfaceTexture;
    }

    /**
     * Must be called before start(), because run exits at once when mHasStarted is false.
     */
    public void startRenderer() {
        mHasStarted = true;
    }

    /**
     * The run loop only rechecks the flag after await returns, so the thread stays blocked until
     * the next frame signal or an interrupt.
     */
    public void stopRenderer() {
        mHasStarted = false;
    }

    public void takePicture(IMediaEngine.TakePicture takePicture) {
        this.takePicture = takePicture;
    }

    /**
     * The direct buffer is reallocated only when it is null or the width or height changes, with
     * capacity len. The SLAM data is cloned so the caller may reuse its object, and signal wakes
     * the run loop waiting on mNewFrameCond.
     */
    public void inputVideoFrame(byte[] buffer, int len, int width, int height, int angle, int mirror, long timeStap, SlamInfo slamInfo) {
        mLock.lock();
        try {
        isMirror = mirror;
        useYUVFrame = true;
        if (frameBuffer == null || frameWidth != width || frameHeight != height) {
            frameBuffer = ByteBuffer.allocateDirect(len);
        }
        frameBuffer.position(0);
        frameBuffer.put(buffer);

        frameBuffer.position(0);
        frameWidth = width;
        frameHeight = height;
        frameTimestamp = timeStap;
        try {
            mSlamInfo = slamInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        mNewFrameCond.signal();
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Unlike the YUV path, this draws synchronously on the caller's thread. It relies on the
     * caller's SurfaceTexture sharing a context with mEglCore, since updateTexImage runs while
     * mEglCore is current.
     */
    public void inputVideoFrameGLES(SurfaceTexture surfaceTexture, int textId, float[] matrix, int width, int height, int angle, int mirror, long timeStap) {
        mLock.lock();
        try {
            mEglCore.makeCurrent();
            useYUVFrame = false;
            frameWidth = width;
            frameHeight = height;
            frameTimestamp = timeStap;
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(textureMatrix);
            draw();
            mEglCore.detachCurrent();
        } catch (Exception e) {
            XLog.e(TAG , "inputVideoFrameGLES: "+e.getLocalizedMessage());
        }
        mLock.unlock();
    }

    /**
     * Needs the EGL context current to delete GL objects, and shuts down the shared Game instance,
     * so the renderer cannot draw afterwards.
     */
    public void release() {
        XLog.i(TAG, "release");
        mEglCore.makeCurrent();
        if (textureIds != null) {
            GLES20.glDeleteTextures(1, textureIds, 0);
            GLES20.glDeleteFramebuffers(1, textureIds, 1);
            GLES20.glDeleteRenderbuffers(1, textureIds, 2);
        }
        if (frameBufferIds != null) {
            GLES20.glDeleteRenderbuffers(1, frameBufferIds, 0);
            GLES20.glDeleteFramebuffers(1, frameBufferIds, 1);
            GLES20.glDeleteRenderbuffers(1, frameBufferIds, 2);
        }
        programPoints.release();
        programYUVFrame.release();
        programStatus.release();
        programCircle.release();
        programFailed.release();
        program3dBrush.release();
        programImage.release();
        programExtImage.release();
        programText.release();
        gameArrow.release();
        programIndex.release();
        mSurfaceTexture.release();
        programTextureOES.release();
        Game.Instance().release();
        mEglCore.release();
    }

    /**
     * Example: at 1280x720 the ratio is about 1.778, so x spans -1.778 to 1.778 and y spans -1 to
     * 1.
     */
    private void prepare() {
        float ratio = viewPortWidth * 1.0f / viewPortHeight;
        Matrix.orthoM(orthoProjectM, 0, -ratio, ratio, -1, 1, MediaEngineConstant.PROJECT_MATRIX_NEAR, MediaEngineConstant.PROJECT_MATRIX_FAR);

        mEglCore = EglBase.create(sharedContext, EglBase.CONFIG_PIXEL_BUFFER);
        mEglCore.createDummyPbufferSurface();
        // The context must be current before Game init and program creation, because they create
        // GL objects. It is detached at the end so later threads can bind it.
        mEglCore.makeCurrent();
        Game.Instance().init(gamePath + File.separator, false, 30);
        programYUVFrame = new ProgramYUVFrame();
        programTextureOES = new ProgramTextureOES();
        // The SurfaceTexture wraps the OES texture of programTextureOES, so images latched into it
        // are what that program samples.
        mSurfaceTexture = new SurfaceTexture(programTextureOES.getOESTextureId());
        programPoints = new ProgramPoints();
        programStatus = new ProgramStatus(mContext);
        programStatus.setMatrix(GlUtil.IDENTITY_MATRIX, orthoProjectM);
        programCircle = new ProgramCircle();
        programIndex = new ProgramIndex(mContext);
        programFailed = new ProgramFailed(mContext);
        program3dBrush = new Program3dBrush();
        programImage = new ProgramImage(mContext);
        programExtImage = new ProgramExtImage(mContext);
        programText = new ProgramText(mContext);
        Game.Instance().setViewSize(viewPortWidth, viewPortHeight);
        // One frame is run here so the scene is ready before the first camera frame arrives.
        Game.Instance().run();
        Game.Instance().frame();

        gameArrow = new GameArrow();
        mEglCore.detachCurrent();

        XLog.i(TAG, "prepare");
    }

    @Override
    public void run() {
        XLog.i(TAG, "start run");
        // Raised scheduling priority for the video-rate loop.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_VIDEO);
        while (mHasStarted) {
            try {
                mLock.lock();
                // Waits, releasing the lock, until inputVideoFrame signals a new frame. An
                // interrupt during the wait raises InterruptedException, which releases the GL
                // resources and ends the loop.
                mNewFrameCond.await();
                mEglCore.makeCurrent();
                draw();
                mEglCore.detachCurrent();
            } catch (Exception e) {
                XLog.e(TAG, "run: " +e.getLocalizedMessage());
                if (e instanceof InterruptedException) {
                    release();
                    mHasStarted = false;
                }
            } finally {
                mLock.unlock();
            }
        }
        XLog.i(TAG, "leave run");
    }

    /**
     * 画图
     */
    public void draw() {
        // The framebuffers are created lazily on first draw, since a context is only current here,
        // and before the started and interval checks.
        if (frameBufferIds == null) {
            frameBufferIds = GlUtil.createRenderbufferFrameBuffer(viewPortWidth, viewPortHeight);
        }
        if (textureIds == null) {
            textureIds = GlUtil.createFrameBuffer(viewPortWidth, viewPortHeight);
        }

        long timeNow = System.currentTimeMillis();
        if (!mHasStarted) return;
        // Throttle example: with interval 50 and lastFrameTime 1000, a call at 1030 returns
        // without drawing, while one at 1050 draws. lastFrameTime only advances when a frame is
        // fully drawn.
        if ((timeNow - lastFrameTime) < interval) return;

        // All drawing goes into the framebuffer at frameBufferIds[1]; an incomplete status is
        // logged but drawing still proceeds.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferIds[1]);
        int frameBufferStatus = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (frameBufferStatus != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            XLog.e(TAG,"frame buffer status: "+frameBufferStatus);
        }
        GLES20.glViewport(0, 0, viewPortWidth, viewPortHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (useYUVFrame) {
            programYUVFrame.drawYUV(frameBuffer, frameWidth, frameHeight, GlUtil.IDENTITY_MATRIX, isMirror);
        } else {
            programTextureOES.drawFrame(textureMatrix);
        }

        // uiState 0, 2 and 3 overlay the init, lost and unsupported status images; uiState 1 shows
        // none.
        if (mSlamInfo.uiState == 0) {
            programStatus.showStatus(ProgramStatus.Status.INIT);
            programStatus.drawFrame(GlUtil.IDENTITY_MATRIX);
        } else if (mSlamInfo.uiState == 2) {
            programStatus.showStatus(ProgramStatus.Status.LOST);
            programStatus.drawFrame(GlUtil.IDENTITY_MATRIX);
        } else if (mSlamInfo.uiState == 3) {
            programStatus.showStatus(ProgramStatus.Status.UNSUPPORTED);
            programStatus.drawFrame(GlUtil.IDENTITY_MATRIX);
        }

        if (mSlamInfo.state[0] == 2) {
            List<FailedInfo> failedInfos = mSlamInfo.failedMarkers;
            for (FailedInfo info : failedInfos) {
                programFailed.setMatrix(GlUtil.IDENTITY_MATRIX.clone(), orthoProjectM);
                programFailed.updateMarkerInfo(info);
                programFailed.drawFrame(GlUtil.IDENTITY_MATRIX);
            }
        }

        // When tracking state is 2 and the UI is not in state 1, only the point cloud is drawn.
        // With uiState 1, markers and planes are drawn if any exist. Otherwise the arrow model is
        // hidden.
        if (mSlamInfo.state[0] == 2 && mSlamInfo.uiState != 1) {
            programPoints.updateVertexArray(mSlamInfo.points);
            programPoints.setMatrix(mSlamInfo.mvMatrix, mSlamInfo.projectMatrix);
            programPoints.drawFrame(GlUtil.IDENTITY_MATRIX);
        } else if (mSlamInfo.state[0] == 2 && (mSlamInfo.markers.size() > 0 || mSlamInfo.plans.size() > 0)) {
            Game.Instance().setCameraProjectionMatrix(mSlamInfo.projectMatrix);
            List<MarkerInfo> markerInfos = mSlamInfo.markers;
            for (MarkerInfo info : markerInfos) {
                // Circle markers use an identity model-view with the orthographic projection, so
                // they sit in screen space, and each also gets an index label.
                if (info.type == MarkerInfo.MarkType.MARK_CIRCLE.ordinal()) {
                    float[] matMV = new float[16];
                    Matrix.setIdentityM(matMV, 0);

                    programCircle.setMatrix(matMV, orthoProjectM);
                    programCircle.updateMarkerInfo(info);
                    programCircle.drawFrame(GlUtil.IDENTITY_MATRIX);

                    showIndex(matMV, info);

                } else if (info.type == MarkerInfo.MarkType.MARK_TEXT.ordinal()) {
                    programText.setMatrix(GlUtil.IDENTITY_MATRIX.clone(), orthoProjectM);
                    programText.updateMarkerInfo(info);
                    programText.drawFrame(GlUtil.IDENTITY_MATRIX);
                } else if (info.type == MarkerInfo.MarkType.MARK_IMAGE.ordinal() || info.type == MarkerInfo.MarkType.MARK_ICON.ordinal()) {
                    programImage.setMatrix(GlUtil.IDENTITY_MATRIX.clone(), orthoProjectM);
                    programImage.updateMarkerInfo(info);
                    programImage.drawFrame(GlUtil.IDENTITY_MATRIX);
                } else if (info.type == MarkerInfo.MarkType.MARK_ARROW.ordinal()) {
                    // The arrow gets its own copy of the SLAM model-view matrix. Its model is
                    // loaded lazily on the first arrow marker, and it is shown only once loading
                    // has succeeded.
                    float[] matMV = new float[16];
                    System.arraycopy(mSlamInfo.mvMatrix, 0, matMV, 0, matMV.length);
                    if (!gameArrow.isHasLoad()) {
                        gameArrow.loadModel("models/jt3/jt3.gpb");
                    }
                    if (gameArrow.isHasLoad()) {
                        gameArrow.updateMarkInfo(info, matMV, mSlamInfo.projectMatrix);
                        gameArrow.showGame();
                        gameArrow.playAnim();
                    }
                }
            }

            List<PlaneInfo> planeInfos = mSlamInfo.plans;
            // Plane data is only pushed to the brush program here, with a fresh copy of the
            // model-view matrix for each plane.
            for (PlaneInfo info : planeInfos) {
                float[] matMV = new float[16];
                System.arraycopy(mSlamInfo.mvMatrix, 0, matMV, 0, matMV.length);
                program3dBrush.setMatrix(matMV, mSlamInfo.projectMatrix);
                program3dBrush.updateMarkerInfo(info);
            }
            programIndex.resetIndex();
        } else {
            gameArrow.hideGame();
        }
        // Advances the Game scene every drawn frame, whichever branch ran above.
        Game.Instance().frame();
        if (MediaEngineHolder.getInstance().getExtImageList().size() > 0) {
            List<ExtImageInfo> extImageInfos = MediaEngineHolder.getInstance().getExtImageList();
            for (ExtImageInfo info : extImageInfos) {
                programExtImage.showExtImage(info);
                // Each extra image is drawn into its own viewport rectangle, so the full viewport
                // is restored afterwards for the blit.
                GLES20.glViewport(info.x, info.y, info.w, info.h);
                programExtImage.drawFrame();
            }
        }
        GLES20.glViewport(0, 0, viewPortWidth, viewPortHeight);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Copies the rendered color into the framebuffer at textureIds[1], whose texture
        // textureIds[0] is what the consume and preview methods receive.
        GLES30.glBindFramebuffer(GLES30.GL_READ_FRAMEBUFFER, frameBufferIds[1]);
        GLES30.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, textureIds[1]);
        GLES30.glBlitFramebuffer(0, 0, viewPortWidth, viewPortHeight, 0, 0, viewPortWidth, viewPortHeight, GLES30.GL_COLOR_BUFFER_BIT, GLES30.GL_LINEAR);
        GLES30.glBindFramebuffer(GLES30.GL_READ_FRAMEBUFFER, 0);
        GLES30.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, 0);

        if (takePicture != null) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, textureIds[1]);
            int w = viewPortWidth;
            int h = viewPortHeight;
            // The readback size comes from the viewport, at 4 bytes per RGBA
            // pixel. For 1280x720 that is 3,686,400 bytes.
            ByteBuffer pixelBuffer = ByteBuffer.allocateDirect(w * h * 4);
            pixelBuffer.order(ByteOrder.LITTLE_ENDIAN);
            GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
            pixelBuffer.rewind();
            Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            picture.copyPixelsFromBuffer(pixelBuffer);
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            // GL rows start at the bottom, so the bitmap is flipped vertically, and scaled back to
            // the frame's size, before delivery.
            matrix.setScale(frameWidth * 1f / w, -frameHeight * 1f / h);
            Bitmap bitmap = Bitmap.createBitmap(picture, 0, 0, w, h, matrix, false);
            takePicture.onTakePicture(bitmap);
            // With a non-identity matrix, createBitmap returns a new bitmap, so the raw readback
            // can be recycled after delivery.
            picture.recycle();
            takePicture = null;
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        consumeTextureFrame(textureIds[0], mEglCore.getEglBaseContext(), viewPortWidth, viewPortHeight, frameTimestamp);
        if (useYUVFrame) {
            drawToPreview(textureIds[0], mEglCore);
        } else {
            Bitmap defaultPreview = BitmapUtils.loadBitmap(LeiaBoxUtils.getContext(), R.layout.screensharing_default_preview);
            drawDefaultPreview(defaultPreview);
        }
        lastFrameTime = timeNow;
    }

    private void showIndex(float[] matMV, MarkerInfo info) {
        programIndex.setMatrix(matMV, orthoProjectM);
        programIndex.updateMarkerInfo(info);
        programIndex.drawFrame(GlUtil.IDENTITY_MATRIX);
    }

    /**
     * 回调CPU可使用的Texture数据
     */
    abstract public void consumeTextureFrame(int textureId, EGLContext glBaseContext, int width, int height, long tsInMs);

    /**
     * 已默认流程显示预览图
     */
    abstract public void drawToPreview(int textureId, EglBase mEglCore);

    /**
     * 显示默认预览图
     */
    abstract public void drawDefaultPreview(Bitmap bitmap);

}
