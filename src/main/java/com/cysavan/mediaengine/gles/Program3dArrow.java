/*
 * Draws a thick 3D arrow at a marker with a solid-color GLES 2.0 shader. The constructor uploads
 * 28 vertices and 60 indices. updateMarkerInfo moves, scales and spins the current mvMatrix and
 * fills the per-vertex colors. drawFrame then binds the position and color attributes and draws
 * the indexed triangles with depth testing. Each updateRotation call advances the spin.
 */
package com.cysavan.mediaengine.gles;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cysavan.mediaengine.gles.core.Drawable2d;
import com.cysavan.mediaengine.gles.core.GlUtil;
import com.cysavan.mediaengine.gles.core.Program;
import com.cysavan.mediaengine.vslam.MarkerInfo;

public class Program3dArrow extends Program {
    private static final String vertexShaderCode =
            "uniform mat4 uMVPMatrix;" +
                    "attribute vec3 aPosition;" +
                    "attribute vec4 aColor;" +
                    "varying  vec4 vColor;" +
                    "void main() {" +
                    "  gl_Position = uMVPMatrix * vec4(aPosition,1);" +
                    "  vColor = aColor; " +
                    "}";
    private static final String fragmentShaderCode =
            "precision mediump float;" +
                    "varying  vec4 vColor;" +
                    "void main() {" +
                    "  gl_FragColor = vColor;" +
                    "}";
    private int mMVPMatrixHandle;
    private int mPositionHandle;
    private int mColorHandle;

    /**
     * Four RGBA floats for each of the 28 vertices.
     */
    private float[] color = new float[28 * 4];

    private int rotation = 0;
    /**
     * Half thickness: the arrow spans y from -0.08 to 0.08.
     */
    private final float TH = 0.08f;

    public Program3dArrow() {
        super(vertexShaderCode, fragmentShaderCode);
        mTextureIds = GlUtil.createTextureObject(GLES20.GL_TEXTURE_2D);
        // Vertices 0-6 outline the arrow at y=-TH: a head with its tip at the origin and a base 1
        // wide at z=0.5, then a shaft 0.4 wide reaching z=2. Vertices 7-13 repeat this at y=+TH,
        // and 14-27 repeat both layers so the side faces can take a different color.
        float[] vertex = new float[]{
                0.0f, -TH, 0.0f,
                -0.5f, -TH, 0.5f,
                0.5f, -TH, 0.5f,

                -0.2f, -TH, 0.5f,
                0.2f, -TH, 0.5f,
                -0.2f, -TH, 2f,

                0.2f, -TH, 2f,
                0.0f, TH, 0.0f,

                -0.5f, TH, 0.5f,
                0.5f, TH, 0.5f,

                -0.2f, TH, 0.5f,
                0.2f, TH, 0.5f,
                -0.2f, TH, 2f,

                0.2f, TH, 2f,
                0.0f, -TH, 0.0f,

                -0.5f, -TH, 0.5f,
                0.5f, -TH, 0.5f,

                -0.2f, -TH, 0.5f,
                0.2f, -TH, 0.5f,
                -0.2f, -TH, 2f,

                0.2f, -TH, 2f,

                0.0f, TH, 0.0f,
                -0.5f, TH, 0.5f,
                0.5f, TH, 0.5f,

                -0.2f, TH, 0.5f,
                0.2f, TH, 0.5f,
                -0.2f, TH, 2f,

                0.2f, TH, 2f
        };
        updateVertexArray(vertex);
        // The first 18 indices form six cap triangles from vertices 0-13, a head and two shaft
        // halves on each face. The other 42 form 14 side triangles from the copies 14-27.
        short[] indices = new short[]{
                0, 1, 2, 3, 4, 5, 4, 5, 6, 7, 8, 9, 10, 11, 12,
                11, 12, 13, 14, 21, 22, 14, 15, 22, 14, 21, 23, 14, 16, 23, 17, 24,
                26, 17, 19, 26, 18, 25, 27, 18, 20, 27, 19, 26, 27, 19, 20, 27,
                15, 22, 24, 15, 17, 24, 16, 23, 25, 16, 18, 25,
        };
        updateIndicesArray(indices);
    }

    @Override
    protected Drawable2d getDrawable2d() {
        return new Drawable2dMarkers();
    }

    public void updateRotation() {
        // Three degrees per call, wrapped to 0-359, so 357 becomes 0.
        rotation += 3;
        rotation %= 360;
    }

    public void updateMarkerInfo(MarkerInfo markerInfo) {
        if (markerInfo == null) {
            return;
        }
        // Changes mvMatrix in place, so calls compound unless it is reset between them. Because
        // they are post-multiplied, these steps act on the model in reverse order: spin about z,
        // scale by 0.045 (the arrow, 2 units long, becomes 0.09 long), then move to the world
        // point.
        Matrix.translateM(mvMatrix, 0, markerInfo.worldPoints[0], markerInfo.worldPoints[1], markerInfo.worldPoints[2]);
        float scale = 0.045f;
        Matrix.scaleM(mvMatrix, 0, scale, scale, scale);
        Matrix.rotateM(mvMatrix, 0, rotation, 0, 0, 1);
        int alpha = (markerInfo.color & 0xFF000000) >> 24;
        int r = (markerInfo.color & 0x00FF0000) >> 16;
        int g = (markerInfo.color & 0x0000FF00) >> 8;
        int b = markerInfo.color & 0x000000FF;
        // The cap vertices 0-13 take the marker color with alpha 1.
        for (int i = 0; i < 14; i++) {
            color[4 * i + 0] = r * 1f / 255;
            color[4 * i + 1] = g * 1f / 255;
            color[4 * i + 2] = b * 1f / 255;
            color[4 * i + 3] = 1f;
        }
        // The side vertices 14-27 take each channel minus 50; r 204 gives 154. Java's % keeps the
        // sign, so a channel below 50 gives a negative value.
        int nr = (r - 50) % 255;
        int ng = (g - 50) % 255;
        int nb = (b - 50) % 255;
        for (int i = 14; i < 28; i++) {
            color[4 * i + 0] = nr * 1f / 255;
            color[4 * i + 1] = ng * 1f / 255;
            color[4 * i + 2] = nb * 1f / 255;
            color[4 * i + 3] = 1f;
        }
        updateColorArray(color);
    }

    @Override
    protected void getLocations() {
        // Handles are looked up once the program is linked and cached for drawFrame.
        mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "aPosition");
        GlUtil.checkGlError("vPosition");
        mColorHandle = GLES20.glGetAttribLocation(mProgramHandle, "aColor");
        GlUtil.checkGlError("aColor");
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix");
        GlUtil.checkGlError("glGetUniformLocation");
    }

    @Override
    public void drawFrame(float[] texMatrix) {
        // Select the program.
        GLES20.glUseProgram(mProgramHandle);
        // Depth testing is on only for this draw, so faces of the arrow hide each other, and it is
        // switched off again at the end.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        // A stride of 12 bytes is three floats per position; the color stride of 16 bytes is four
        // floats.
        GLES20.glVertexAttribPointer(mPositionHandle, 3,
                GLES20.GL_FLOAT, false,
                12, mDrawable2d.vertexArray());
        GlUtil.checkGlError("mark glVertexAttribPointer");
        GLES20.glEnableVertexAttribArray(mColorHandle);
        GLES20.glVertexAttribPointer(mColorHandle, 4,
                GLES20.GL_FLOAT, false,
                16, mDrawable2d.colorArray());
        GlUtil.checkGlError("mark glUniform4fv color");
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, getFinalMatrix(), 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mDrawable2d.indicesCount(),
                GLES20.GL_UNSIGNED_SHORT, mDrawable2d.indicesArray());
        GlUtil.checkGlError("mark glDrawArrays");
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mColorHandle);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    }
}
