/*
 * Holds the geometry one draw uses as native buffers built by GlUtil: vertex positions, texture
 * coordinates, RGBA colors and short indices. Each update method replaces one buffer and, where it
 * has one, its count, so callers set the arrays first and then read the buffers and counts back.
 * The two-array constructor sets only vertices and texture coordinates, so the color and index
 * buffers stay null until they are set.
 */
package com.cysavan.mediaengine.gles.core;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Holds the vertex, texture coordinate, color and index buffers to draw.
 */
public class Drawable2d {

    public static final int SIZEOF_SHORT        = 2;
    public static final int SIZEOF_FLOAT = 4;

    public static final int COORDS_PER_VERTEX = 3;
    public static final int COORDS_PER_TEXTURE = 2;
    public static final int COLOR_PRE_VERTEX = 4;

    /**
     * Byte strides for tightly packed attributes: 8 bytes per texture coordinate, 12 per vertex
     * and 16 per color.
     */
    public static final int TEXTURE_COORD_STRIDE = COORDS_PER_TEXTURE * SIZEOF_FLOAT;
    public static final int VERTEXTURE_STRIDE = COORDS_PER_VERTEX * SIZEOF_FLOAT;
    public static final int COLOR_STRIDE = 4 * SIZEOF_FLOAT;

    private FloatBuffer mTexCoordArray;
    private FloatBuffer mVertexArray;
    private FloatBuffer mColorArray;
    private ShortBuffer mIndicesArray;

    private int mVertexCount;
    private int mColorCount;
    private int mIndicesCount;

    public Drawable2d() {
    }

    public Drawable2d(float[] FULL_RECTANGLE_COORDS, float[] FULL_RECTANGLE_TEX_COORDS) {
        updateVertexArray(FULL_RECTANGLE_COORDS);
        updateTexCoordArray(FULL_RECTANGLE_TEX_COORDS);
    }

    public void updateVertexArray(float[] FULL_RECTANGLE_COORDS) {
        mVertexArray = GlUtil.createFloatBuffer(FULL_RECTANGLE_COORDS);
        // Counts whole vertices, so 12 floats give 4. Leftover floats are dropped by the integer
        // division.
        mVertexCount = FULL_RECTANGLE_COORDS.length / COORDS_PER_VERTEX;
    }

    /**
     * Texture coordinates keep no count of their own and are expected to line up with the
     * vertices.
     */
    public void updateTexCoordArray(float[] FULL_RECTANGLE_TEX_COORDS) {
        mTexCoordArray = GlUtil.createFloatBuffer(FULL_RECTANGLE_TEX_COORDS);
    }

    public void updateColorArray(float[] colorArray) {
        mColorArray = GlUtil.createFloatBuffer(colorArray);
        // Four floats per color, so 16 floats give 4 colors.
        mColorCount = colorArray.length / COLOR_PRE_VERTEX;
    }

    public void updateIndicesArray(short[] indices) {
        mIndicesArray = GlUtil.createShortBuffer(indices);
        // Counts single shorts, not triangles.
        mIndicesCount = indices.length;
    }

    public FloatBuffer vertexArray() {
        return mVertexArray;
    }

    public FloatBuffer texCoordArray() {
        return mTexCoordArray;
    }

    public FloatBuffer colorArray() {
        return mColorArray;
    }

    public ShortBuffer indicesArray() {
        return mIndicesArray;
    }

    public int vertexCount() {
        return mVertexCount;
    }

    public int colorCount() {
        return mColorCount;
    }

    public int indicesCount() {
        return mIndicesCount;
    }
}
