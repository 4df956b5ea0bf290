/*
 * The vertex shader places the quad with getFinalMatrix and moves texture coordinates through
 * texMatrix; the fragment shader samples the bound texture. The constructor swaps Drawable2dFull's
 * flipped texture coordinates for upright ones. resetSize replaces the quad's vertices. Only the
 * two-argument drawFrame draws; the texture target is fixed at construction, which lets a subclass
 * swap in its own shader and target.
 */
package com.cysavan.mediaengine.gles;

import android.opengl.GLES20;

import com.cysavan.mediaengine.gles.core.Drawable2d;
import com.cysavan.mediaengine.gles.core.GlUtil;
import com.cysavan.mediaengine.gles.core.Program;

/**
 * Draws a 2D RGBA texture on the full quad. After resetSize the quad keeps the preview's aspect
 * inside the surface (letterboxed).
 */
public class ProgramTextureRGBA extends Program {

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /**
     * v = 0 at the bottom, the reverse of Drawable2dFull's flipped coordinates.
     */
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    /**
     * GL_TEXTURE_2D here; a subclass passes the OES target.
     */
    private final int textureTarget;
    private int mPositionHandle;
    private int mTexCoordHandle;
    private int mMVPMatrixHandle;
    private int mTexMatrixHandle;

    public ProgramTextureRGBA() {
        this(FRAGMENT_SHADER, GLES20.GL_TEXTURE_2D);
    }

    /**
     * The same drawing from another texture target, with a fragment shader that samples it.
     */
    protected ProgramTextureRGBA(String fragmentShader, int textureTarget) {
        super(VERTEX_SHADER, fragmentShader);
        this.textureTarget = textureTarget;
        // The offscreen texture is already upright in GL's bottom-left origin.
        updateTexCoordArray(TEX_COORDS);
    }

    @Override
    protected Drawable2d getDrawable2d() {
        return new Drawable2dFull();
    }

    @Override
    protected void getLocations() {
        mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "aPosition");
        mTexCoordHandle = GLES20.glGetAttribLocation(mProgramHandle, "aTextureCoord");
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix");
        mTexMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "uTexMatrix");
        GlUtil.checkGlError("ProgramTextureRGBA getLocations");
    }

    /**
     * Shrinks the quad along one axis so that a previewWidth x previewHeight image keeps its
     * aspect in a surfaceWidth x surfaceHeight surface.
     */
    public void resetSize(int surfaceWidth, int surfaceHeight, int previewWidth, int previewHeight) {
        // Any zero or negative size leaves the quad as it is and avoids dividing by zero.
        if (surfaceWidth <= 0 || surfaceHeight <= 0 || previewWidth <= 0 || previewHeight <= 0) {
            return;
        }
        float surfaceRatio = surfaceWidth * 1f / surfaceHeight;
        float previewRatio = previewWidth * 1f / previewHeight;
        float sx = 1f;
        float sy = 1f;
        // Surface 1080x1920 (ratio 0.5625) with preview 1280x720 (1.778): the preview is wider, so
        // sy = 0.5625 / 1.778 ≈ 0.316. The quad spans the full width and 31.6% of the height,
        // leaving bars above and below; a narrower preview shrinks sx instead.
        if (previewRatio > surfaceRatio) {
            sy = surfaceRatio / previewRatio;
        } else {
            sx = previewRatio / surfaceRatio;
        }
        // Bottom-left, bottom-right, top-left, top-right at z = 0: the triangle-strip order of
        // Drawable2dFull.
        updateVertexArray(new float[]{-sx, -sy, 0f, sx, -sy, 0f, -sx, sy, 0f, sx, sy, 0f});
    }

    @Override
    public void drawFrame(float[] texMatrix) {
    }

    @Override
    public void drawFrame(int textureId, float[] texMatrix) {
        GLES20.glUseProgram(mProgramHandle);
        // Unit 0, because the sTexture sampler is never set and a sampler uniform starts at 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureId);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, getFinalMatrix(), 0);
        // texMatrix must hold 16 floats.
        GLES20.glUniformMatrix4fv(mTexMatrixHandle, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, Drawable2d.COORDS_PER_VERTEX, GLES20.GL_FLOAT, false,
                Drawable2d.VERTEXTURE_STRIDE, mDrawable2d.vertexArray());
        GLES20.glEnableVertexAttribArray(mTexCoordHandle);
        GLES20.glVertexAttribPointer(mTexCoordHandle, Drawable2d.COORDS_PER_TEXTURE, GLES20.GL_FLOAT, false,
                Drawable2d.TEXTURE_COORD_STRIDE, mDrawable2d.texCoordArray());
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mDrawable2d.vertexCount());
        GlUtil.checkGlError("ProgramTextureRGBA draw");
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTexCoordHandle);
        // Unbinds the texture and the program so the next draw starts from a clear state.
        GLES20.glBindTexture(textureTarget, 0);
        GLES20.glUseProgram(0);
    }
}
