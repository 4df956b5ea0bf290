/*
 * Shows frames on a SurfaceHolder's surface in one of two ways: a GL texture drawn through a
 * lazily built EGL wrapper and RGBA program, or a bitmap drawn centred through a locked Canvas.
 * surfaceCreated stores the surface, and render and drawBitmap do nothing until it has run.
 * surfaceChanged supplies the size used for the viewport and the bitmap layout. surfaceDestroyed
 * frees the program with the wrapper current, then frees the wrapper, so the next render rebuilds
 * both.
 */
package com.cysavan.mediaengine.api;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.miriren.common.utils.XLog;
import com.cysavan.mediaengine.gles.ProgramTextureRGBA;
import com.cysavan.mediaengine.gles.core.EglBase;

public abstract class AbstractSurfaceCallback implements SurfaceHolder.Callback {

    /**
     * Uses the runtime class's simple name, so log lines name the concrete subclass.
     */
    private final String TAG = getClass().getSimpleName();

    private Surface mSurface;

    private EglBase preViewSurfaceBase;

    protected ProgramTextureRGBA programTextureRGBA;

    /**
     * Passed to every drawFrame; reset to identity in surfaceCreated and protected so subclasses
     * can change it.
     */
    protected final float[] previewTextureMatrix = new float[16];

    /**
     * Written only by surfaceChanged, so both stay 0 until its first call.
     */
    protected int surfaceWidth, surfaceHeight;

    private Paint mPaint;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        XLog.i(TAG, "surfaceCreated");
        mSurface = holder.getSurface();
        Matrix.setIdentityM(previewTextureMatrix, 0);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        XLog.i(TAG, "surfaceChanged width: %d, height: %d", width, height);
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        XLog.i(TAG, "surfaceDestroyed");
        // The program belongs to the wrapper's context, so it is released while that context is
        // current and before the wrapper goes.
        if (preViewSurfaceBase != null) {
            if (programTextureRGBA != null) {
                preViewSurfaceBase.makeCurrent();
                programTextureRGBA.release();
                programTextureRGBA = null;
            }
            preViewSurfaceBase.release();
            preViewSurfaceBase = null;
            mSurface = null;
        }
    }

    /**
     * Builds the EGL wrapper from core's context and its window surface on first use or after a
     * destroy. Each call draws the texture over the whole surface, swaps, then detaches so the
     * context is not left bound to the calling thread.
     */
    public void render(int textureId, EglBase core) {
        if (this.mSurface == null) {
            return;
        }
        if (preViewSurfaceBase == null) {
            preViewSurfaceBase = EglBase.create(core.getEglBaseContext());
        }
        if (!preViewSurfaceBase.hasSurface()) {
            preViewSurfaceBase.createSurface(mSurface);
        }
        preViewSurfaceBase.makeCurrent();

        if (programTextureRGBA == null) {
            programTextureRGBA = new ProgramTextureRGBA();
        }
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        programTextureRGBA.drawFrame(textureId, previewTextureMatrix);
        preViewSurfaceBase.swapBuffers();
        preViewSurfaceBase.detachCurrent();
    }

    public void drawBitmap(Bitmap bitmap) {
        if (mSurface != null && mSurface.isValid()) {

            // 判断是否是竖屏
            if (surfaceWidth < surfaceHeight) {
                //竖屏，不支持
                return;
            }
            //只显示在宽度的1/6且在中间
            int width = surfaceWidth / 6;
            //等比缩放
            int height = width * bitmap.getHeight() / bitmap.getWidth();
            // Example: a 1920x1080 surface and a 200x100 bitmap give width 320, height 160, top
            // 460, left 800.
            int top = (surfaceHeight - height) >> 1;
            int left = (surfaceWidth - width) >> 1;
            Rect targetRect = new Rect(left, top, left + width, top + height);

            // Locking with a null rect covers the whole surface, so the fill clears everything
            // before the bitmap is drawn.
            Canvas canvas = mSurface.lockCanvas(null);
            canvas.drawRGB(36, 39, 45);
            canvas.drawBitmap(bitmap, null, targetRect, mPaint);
            mSurface.unlockCanvasAndPost(canvas);
        }
    }
}
