package com.cysavan.publiclib.toast.config;

/**
 * One toast on the screen.
 */
public interface IToast {

    void show();

    void cancel();

    void setText(CharSequence text);

    void setDuration(int duration);

    void setGravity(int gravity, int xOffset, int yOffset);
}
