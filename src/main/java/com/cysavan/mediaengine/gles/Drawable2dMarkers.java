package com.cysavan.mediaengine.gles;

import com.cysavan.mediaengine.gles.core.Drawable2d;

/**
 * Starts empty: each marker program fills in its own vertices.
 */
public class Drawable2dMarkers extends Drawable2d {

    public Drawable2dMarkers() {
        super();
    }
}
