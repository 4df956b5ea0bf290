package com.cysavan.mediaengine.gles;

import android.opengl.GLES20;

import com.cysavan.mediaengine.MediaEngineConstant;
import com.cysavan.mediaengine.gles.core.Drawable2d;
import com.cysavan.mediaengine.gles.core.GlUtil;
import com.cysavan.mediaengine.gles.core.Program;

import java.nio.ByteBuffer;

/**
 * Draws an NV21 frame (w*h luma, then w*h/2 interleaved V/U) on the full quad, converting it to
 * RGB in the fragment shader. Mirror mode VIDEO_MIRROR_MODE_ENABLED flips it horizontally.
 */
public class ProgramYUVFrame extends Program {

    private static final String VERTEX_SHADER =
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D yTexture;\n" +
            "uniform sampler2D vuTexture;\n" +
            "void main() {\n" +
            "    float y = texture2D(yTexture, vTextureCoord).r;\n" +
            "    vec4 vu = texture2D(vuTexture, vTextureCoord);\n" +
            "    float v = vu.r - 0.5;\n" +
            "    float u = vu.a - 0.5;\n" +
            "    gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n" +
            "}\n";

    // Frame row 0 is the top of the picture, so t runs downwards.
    private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
    private static final float[] TEX_COORDS_MIRROR = {1f, 1f, 0f, 1f, 1f, 0f, 0f, 0f};

    private int mPositionHandle;
    private int mTexCoordHandle;
    private int mTexMatrixHandle;
    private int mYHandle;
    private int mVUHandle;
    private int lastMirror = -1;

    public ProgramYUVFrame() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
        mTextureIds = new int[]{GlUtil.createTextureObject(GLES20.GL_TEXTURE_2D)[0],
                GlUtil.createTextureObject(GLES20.GL_TEXTURE_2D)[0]};
    }

    @Override
    protected Drawable2d getDrawable2d() {
        return new Drawable2dFull();
    }

    @Override
    protected void getLocations() {
        mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "aPosition");
        mTexCoordHandle = GLES20.glGetAttribLocation(mProgramHandle, "aTextureCoord");
        mTexMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "uTexMatrix");
        mYHandle = GLES20.glGetUniformLocation(mProgramHandle, "yTexture");
        mVUHandle = GLES20.glGetUniformLocation(mProgramHandle, "vuTexture");
        GlUtil.checkGlError("ProgramYUVFrame getLocations");
    }

    public void drawYUV(ByteBuffer frame, int width, int height, float[] texMatrix, int mirror) {
        if (frame == null || width <= 0 || height <= 0) {
            return;
        }
        if (mirror != lastMirror) {
            updateTexCoordArray(mirror == MediaEngineConstant.MirrorMode.VIDEO_MIRROR_MODE_ENABLED ? TEX_COORDS_MIRROR : TEX_COORDS);
            lastMirror = mirror;
        }
        GLES20.glUseProgram(mProgramHandle);
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);

        frame.position(0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureIds[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, frame);
        GLES20.glUniform1i(mYHandle, 0);

        frame.position(width * height);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureIds[1]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA, width / 2, height / 2, 0,
                GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, frame);
        GLES20.glUniform1i(mVUHandle, 1);
        frame.position(0);

        GLES20.glUniformMatrix4fv(mTexMatrixHandle, 1, false, texMatrix, 0);
        drawFrame(texMatrix);
    }

    @Override
    public void drawFrame(float[] texMatrix) {
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, Drawable2d.COORDS_PER_VERTEX, GLES20.GL_FLOAT, false,
                Drawable2d.VERTEXTURE_STRIDE, mDrawable2d.vertexArray());
        GLES20.glEnableVertexAttribArray(mTexCoordHandle);
        GLES20.glVertexAttribPointer(mTexCoordHandle, Drawable2d.COORDS_PER_TEXTURE, GLES20.GL_FLOAT, false,
                Drawable2d.TEXTURE_COORD_STRIDE, mDrawable2d.texCoordArray());
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mDrawable2d.vertexCount());
        GlUtil.checkGlError("ProgramYUVFrame draw");
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTexCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUseProgram(0);
    }
}
