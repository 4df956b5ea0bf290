/*
 * Shows frames on a SurfaceHolder's surface either by GL, drawing a texture through an EglBase
 * window surface built on first use, or by Canvas, centring a bitmap on a filled background. The
 * holder callbacks keep the Surface and its size, and surfaceDestroyed releases the program and
 * EglBase and clears the Surface, so both drawing methods then return early. Before each GL frame
 * the program is given an identity matrix with projectM, and is given both the surface size and
 * the preview size.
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
import com.cysavan.mediaengine.gles.core.GlUtil;

public abstract class AbstractVideoSurfaceCallback implements SurfaceHolder.Callback {

    private final String TAG = this.getClass().getSimpleName();

    private Surface mSurface;

    private EglBase preViewSurfaceBase;

    protected final float[] previewTextureMatrix = new float[16];//预览画面显示的纹理矩阵
    protected final float[] projectM = new float[16];
    protected int surfaceWidth;
    protected int surfaceHeight;
    protected ProgramTextureRGBA programTextureRGBA;

    private Paint mPaint;

    /**
     * These are the default preview sizes passed to resetSize on every frame. Subclasses can
     * change them, and the next render uses the new values.
     */
    protected int previewWidth = 1280;
    protected int previewHeight = 720;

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
        // The program is cleared only if an EGL surface was built. The program belongs to that
        // context, so it is released with that context current, before the context itself.
        if (preViewSurfaceBase != null) {
            if (programTextureRGBA != null) {
                preViewSurfaceBase.makeCurrent();
                programTextureRGBA.release();
                programTextureRGBA = null;
            }
            preViewSurfaceBase.release();
            preViewSurfaceBase = null;
        }
        mSurface = null;
    }

    public void render(int textId, EglBase masEglCore) {
        if (mSurface == null) {
            return;
        }

        if (preViewSurfaceBase == null) {
            // Built once from masEglCore's base context; later masEglCore arguments are ignored
            // until surfaceDestroyed clears it.
            preViewSurfaceBase = EglBase.create(masEglCore.getEglBaseContext());
        }

        if (!preViewSurfaceBase.hasSurface()) {
            preViewSurfaceBase.createSurface(mSurface);
        }

        preViewSurfaceBase.makeCurrent();

        if (programTextureRGBA == null) {
            programTextureRGBA = new ProgramTextureRGBA();
        }
        // surfaceWidth and surfaceHeight stay 0 until surfaceChanged runs, which gives an empty
        // viewport.
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Matrices and sizes are set again on every frame, so a resize or a new preview size takes
        // effect on the next render without rebuilding the program.
        programTextureRGBA.setMatrix(GlUtil.IDENTITY_MATRIX, projectM);
        programTextureRGBA.resetSize(surfaceWidth, surfaceHeight, previewWidth, previewHeight);

        programTextureRGBA.drawFrame(textId, previewTextureMatrix);
        preViewSurfaceBase.swapBuffers();
        // No context stays current afterwards, so the caller must make its own context current
        // again.
        preViewSurfaceBase.detachCurrent();
    }

    public void drawBitmap(Bitmap bitmap) {
        if (mSurface == null || !mSurface.isValid()) {
            return;
        }

        if (surfaceWidth < surfaceHeight) {
            // 竖屏不处理
            return;
        }

        // For a 1280x720 surface and a 200x100 bitmap: width 213, height 213*100/200 = 106, top
        // (720-106)>>1 = 307, left (1280-213)>>1 = 533.
        int width = surfaceWidth / 6;
        int height = width * bitmap.getHeight() / bitmap.getWidth();
        int top = ((surfaceHeight - height) >> 1);
        int left = ((surfaceWidth - width) >> 1);
        Rect rect = new Rect(left, top, left + width, top + height);
        Canvas canvas = mSurface.lockCanvas(null);
        canvas.drawRGB(0x24, 0x27, 0x2d);
        canvas.drawBitmap(bitmap, null, rect, mPaint);
        mSurface.unlockCanvasAndPost(canvas);
    }
}
