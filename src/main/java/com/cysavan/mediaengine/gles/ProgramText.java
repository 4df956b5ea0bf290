package com.cysavan.mediaengine.gles;

import android.content.Context;

/**
 * Draws a text marker. The text reaches the engine already drawn into the image at the marker's
 * imgPath, so it is placed and drawn as an image marker.
 */
public class ProgramText extends ProgramImage {

    public ProgramText(Context ctx) {
        super(ctx);
    }
}
