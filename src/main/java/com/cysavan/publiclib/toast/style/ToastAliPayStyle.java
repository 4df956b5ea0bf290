/*
 * Overrides the inherited toast style with fixed values: bottom placement lifted by a Y offset of
 * 240, no X offset, and its own padding, text size, background color, corner radius and Z value.
 */
package com.cysavan.publiclib.toast.style;

import android.view.Gravity;

public class ToastAliPayStyle extends BlackToastStyle{

    @Override
    public int getGravity() {
        // CENTER ORed with BOTTOM keeps CENTER_HORIZONTAL, and BOTTOM's vertical bits cover
        // CENTER_VERTICAL's, so the toast sits centered at the bottom.
        return Gravity.CENTER | Gravity.BOTTOM;
    }

    @Override
    protected int getHorizontalPadding(){
        return 16;
    }

    @Override
    protected int getVerticalPadding(){
        return 10;
    }

    @Override
    public float getTextSize() {
        return 16;
    }

    @Override
    public int getBackgroundColor() {
        return 0xEE575757;
    }

    @Override
    public int getCornerRadius() {
        return 5;
    }

    @Override
    public int getYOffset() {
        return 240;
    }

    @Override
    public int getZ() {
        return 30;
    }

    @Override
    public int getXOffset() {
        return 0;
    }
}
