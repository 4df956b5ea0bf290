/*
 * Debounces clicks for subclasses, forwarding a click to onMultiClick only when 500 ms or more
 * have passed since the last accepted one.
 */
package com.cysavan.publiclib.utils;

import android.view.View;

public abstract class OnMultiClickListener implements View.OnClickListener {

    // 两次点击按钮之间的点击间隔不能少于500毫秒
    private static final int MIN_CLICK_DELAY_TIME = 500;
    /**
     * Static, so the window is shared by every listener: a click accepted on one view blocks
     * clicks on others for 500 ms.
     */
    private static long lastClickTime;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onMultiClick(v);
        }
    }
}
