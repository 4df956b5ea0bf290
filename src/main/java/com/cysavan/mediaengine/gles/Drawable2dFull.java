package com.cysavan.mediaengine.gles;

import com.cysavan.mediaengine.gles.core.Drawable2d;

/**
 * The full quad as a triangle strip, with texture coordinates that keep the image upright.
 */
public class Drawable2dFull extends Drawable2d {

    private static final float[] FULL_RECTANGLE_COORDS = {
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f,
    };

    private static final float[] FULL_RECTANGLE_TEX_COORDS = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    public Drawable2dFull() {
        super(FULL_RECTANGLE_COORDS, FULL_RECTANGLE_TEX_COORDS);
    }
}
