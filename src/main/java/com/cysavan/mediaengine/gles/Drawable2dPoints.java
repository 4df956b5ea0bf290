/*
 * Drawable2d whose vertex array is set to 150 zero floats when it is constructed.
 */
package com.cysavan.mediaengine.gles;

import com.cysavan.mediaengine.gles.core.Drawable2d;

public class Drawable2dPoints extends Drawable2d {

    private final float[] pointsCoords = new float[150];

    public Drawable2dPoints() {
        super();
        updateVertexArray(pointsCoords);
    }
}
