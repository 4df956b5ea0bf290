/*
 * Filter built from the raw resources video_vert and yuv_vert, with no extra step before drawing.
 */
package com.cysavan.mediaengine.filter;

import android.content.Context;

import com.cysavan.miriren.R;

public class ScreenFilter extends AbstractFilter {
    public ScreenFilter(Context context) {
        super(context, R.raw.video_vert, R.raw.yuv_vert);
    }

    @Override
    protected void beforeDraw() {

    }
}
