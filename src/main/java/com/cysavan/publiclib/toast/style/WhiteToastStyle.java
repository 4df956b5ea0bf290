/*
 * Reuses the inherited toast style but swaps in its own text color, background color and a corner
 * radius of 8; the context passed to getTextColor is ignored.
 */
package com.cysavan.publiclib.toast.style;

import android.content.Context;

public class WhiteToastStyle extends BlackToastStyle{


    @Override
    protected int getTextColor(Context context) {
        return 0xBB000000;
    }

    @Override
    public int getBackgroundColor() {
        return 0xFFEAEAEA;
    }

    @Override
    public int getCornerRadius() {
        return 8;
    }
}
