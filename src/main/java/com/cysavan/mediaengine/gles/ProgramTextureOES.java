package com.cysavan.mediaengine.gles;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.cysavan.mediaengine.gles.core.Drawable2d;
import com.cysavan.mediaengine.gles.core.GlUtil;
import com.cysavan.mediaengine.gles.core.Program;

/**
 * Owns an external (OES) texture, the target of a SurfaceTexture, and draws it on the full quad.
 */
public class ProgramTextureOES extends Program {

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
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private int mPositionHandle;
    private int mTexCoordHandle;
    private int mTexMatrixHandle;

    public ProgramTextureOES() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
        updateTexCoordArray(TEX_COORDS);
        mTextureIds = GlUtil.createTextureObject(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }

    public int getOESTextureId() {
        return mTextureIds[0];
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
        GlUtil.checkGlError("ProgramTextureOES getLocations");
    }

    @Override
    public void drawFrame(float[] texMatrix) {
        GLES20.glUseProgram(mProgramHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureIds[0]);
        GLES20.glUniformMatrix4fv(mTexMatrixHandle, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, Drawable2d.COORDS_PER_VERTEX, GLES20.GL_FLOAT, false,
                Drawable2d.VERTEXTURE_STRIDE, mDrawable2d.vertexArray());
        GLES20.glEnableVertexAttribArray(mTexCoordHandle);
        GLES20.glVertexAttribPointer(mTexCoordHandle, Drawable2d.COORDS_PER_TEXTURE, GLES20.GL_FLOAT, false,
                Drawable2d.TEXTURE_COORD_STRIDE, mDrawable2d.texCoordArray());
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mDrawable2d.vertexCount());
        GlUtil.checkGlError("ProgramTextureOES draw");
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTexCoordHandle);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glUseProgram(0);
    }
}
