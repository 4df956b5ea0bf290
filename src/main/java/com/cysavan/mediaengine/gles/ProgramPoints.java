/*
 * Keeps its points in a Drawable2dPoints, which the base Program's drawable refers to. drawFrame
 * binds that vertex array, sets a fixed colour and the matrix from getFinalMatrix, and draws one
 * GL point per vertex. The texMatrix argument is not used. Nothing is drawn while the drawable
 * holds no vertices.
 */
package com.cysavan.mediaengine.gles;

import android.opengl.GLES20;

import com.cysavan.mediaengine.gles.core.Drawable2d;
import com.cysavan.mediaengine.gles.core.GlUtil;
import com.cysavan.mediaengine.gles.core.Program;

/**
 * Draws the SLAM feature points (x, y, z triples) as yellow dots placed by the model-view and
 * projection matrices.
 */
public class ProgramPoints extends Program {

    /**
     * Each point is placed by uMVPMatrix alone; texture coordinates play no part.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "attribute vec3 aPosition;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * vec4(aPosition, 1.0);\n" +
            "    gl_PointSize = 8.0;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform vec4 vColor;\n" +
            "void main() {\n" +
            "    gl_FragColor = vColor;\n" +
            "}\n";

    /**
     * Opaque RGBA: full red, 85% green, no blue.
     */
    private static final float[] COLOR = {1f, 0.85f, 0f, 1f};

    private int mPositionHandle;
    private int mColorHandle;
    private int mMVPMatrixHandle;

    public ProgramPoints() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    protected Drawable2d getDrawable2d() {
        return new Drawable2dPoints();
    }

    @Override
    protected void getLocations() {
        mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "aPosition");
        mColorHandle = GLES20.glGetUniformLocation(mProgramHandle, "vColor");
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix");
        GlUtil.checkGlError("ProgramPoints getLocations");
    }

    @Override
    public void drawFrame(float[] texMatrix) {
        // Returns before touching any GL state when there are no points.
        if (mDrawable2d.vertexCount() == 0) {
            return;
        }
        GLES20.glUseProgram(mProgramHandle);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        // Reads COORDS_PER_VERTEX floats per point, VERTEXTURE_STRIDE bytes apart, from the
        // drawable's array.
        GLES20.glVertexAttribPointer(mPositionHandle, Drawable2d.COORDS_PER_VERTEX, GLES20.GL_FLOAT, false,
                Drawable2d.VERTEXTURE_STRIDE, mDrawable2d.vertexArray());
        GLES20.glUniform4fv(mColorHandle, 1, COLOR, 0);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, getFinalMatrix(), 0);
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, mDrawable2d.vertexCount());
        GlUtil.checkGlError("ProgramPoints draw");
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        // Unbinds the program so the next program starts from a clear state.
        GLES20.glUseProgram(0);
    }
}
