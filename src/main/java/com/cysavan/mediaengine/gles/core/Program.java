package com.cysavan.mediaengine.gles.core;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Custom OpenGL Program
 */
public abstract class Program {
    /**
     * Runtime class name, so each subclass logs under its own name.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Custom Program handle
     */
    protected int mProgramHandle;

    /**
     * Texture ids
     */
    protected int[] mTextureIds;

    /**
     * Triangles drawn from 2D object
     */
    protected Drawable2d mDrawable2d;

    /**
     * Model view matrix
     */
    protected float[] mvMatrix = GlUtil.IDENTITY_MATRIX;
    /**
     * Project matrix
     */
    protected float[] projectMatrix = GlUtil.IDENTITY_MATRIX;

    private float[] mvpMatrix = new float[16];

    private final float[] mTempMatrix = new float[16];

    /**
     * Create Program with shaders
     *
     * @param VERTEX_SHADER      vertex shader code
     * @param FRAGMENT_SHADER_2D fragment shader code
     */
    public Program(String VERTEX_SHADER, String FRAGMENT_SHADER_2D) {
        // getDrawable2d and getLocations run inside this constructor, before subclass field
        // initializers, so they can't rely on subclass fields. The update methods need the
        // mDrawable2d returned here to be non-null.
        mProgramHandle = GlUtil.createProgram(VERTEX_SHADER,
                FRAGMENT_SHADER_2D);
        mDrawable2d = getDrawable2d();
        getLocations();
    }

    public Program(Context context, int vertexShaderResourceId,
                        int fragmentShaderResourceId) {
        this(Extensions.readTextFileFromResource(context, vertexShaderResourceId),
                Extensions.readTextFileFromResource(context, fragmentShaderResourceId));
    }

    /**
     * Set vertex array
     */
    public void updateVertexArray(float[] FULL_RECTANGLE_COORDS){
        // Null is ignored and the previous buffer is kept.
        if(FULL_RECTANGLE_COORDS == null) return;
        mDrawable2d.updateVertexArray(FULL_RECTANGLE_COORDS);
    }

    /**
     * Set texCoord array
     */
    public void updateTexCoordArray(float[] FULL_RECTANGLE_TEX_COORDS) {
        if(FULL_RECTANGLE_TEX_COORDS == null) return;
        mDrawable2d.updateTexCoordArray(FULL_RECTANGLE_TEX_COORDS);
    }

    /**
     * Set color array
     */
    public void updateColorArray(float[] colorArray){
        if(colorArray == null) return;
        mDrawable2d.updateColorArray(colorArray);
    }

    /**
     * Set indices array
     */
    public void updateIndicesArray(short[] indicesArray){
        if(indicesArray == null) return;
        mDrawable2d.updateIndicesArray(indicesArray);
    }

    /**
     * Triangles drawn from 2D object
     */
    protected abstract Drawable2d getDrawable2d();

    /**
     * Get handles of attribute or uniform of custom program, used by {@link #drawFrame(float[])}
     */
    protected abstract void getLocations();

    /**
     * Invoke custom program to draw texture
     *
     * @param textureId use texture id to draw
     * @param texMatrix texture transformation matrix
     */
    public void drawFrame(int textureId, float[] texMatrix) {
    }

    /**
     * Invoke custom program to draw texture
     *
     * @param texMatrix texture transformation matrix
     */
    public abstract void drawFrame(float[] texMatrix);

    /**
     * Call {@link #drawFrame(float[])} with restricting viewport
     */
    public void drawFrame(float[] texMatrix, int x, int y, int width, int height) {
        // Saves and restores the viewport so the restricted area doesn't carry over into later
        // draws.
        int[] original = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, original, 0);
        GLES20.glViewport(x, y, width, height);
        drawFrame(texMatrix);
        GLES20.glViewport(original[0], original[1], original[2], original[3]);
    }

    /**
     * Release resources of program
     */
    public void release() {
        GLES20.glDeleteProgram(mProgramHandle);
        if (mTextureIds != null) {
            for (int t : mTextureIds) {
                GlUtil.deleteTextureObject(t);
            }
        }
        // -1 marks the program as released.
        mProgramHandle = -1;
    }

    /**
     * Set matrix
     */
    public void setMatrix(float[] mvMatrix, float[] projectMatrix) {
        // References are stored, not copied, so later changes by the caller show up in
        // getFinalMatrix.
        this.mvMatrix = mvMatrix;
        this.projectMatrix = projectMatrix;
    }

    /**
     * Returns projectMatrix * mvMatrix in an array that is reused on every call. Copy it before
     * calling again.
     */
    public float[] getFinalMatrix() {
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.multiplyMM(mTempMatrix, 0, mvMatrix, 0, mvpMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectMatrix, 0, mTempMatrix, 0);
        return mvpMatrix;
    }
}
