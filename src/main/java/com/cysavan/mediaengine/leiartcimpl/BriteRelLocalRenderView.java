package com.cysavan.mediaengine.leiartcimpl;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The local user's video: a SurfaceView that the call's texture source draws the rendered local
 * frame (with its AR marks and overlays) into.
 */
public class BriteRelLocalRenderView extends SurfaceView {

    public BriteRelLocalRenderView(Context context) {
        super(context);
        BriteRelTextureSource textureSource = BriteRelHelper.getInstance().getTextureSource();
        if (textureSource != null) {
            getHolder().addCallback(textureSource);
        }
    }
}
