/*
 * Carries the settings for one toast request: its text, duration, show delay, and the style,
 * strategy and interceptor used for it. All fields are public and mutable.
 */
package com.cysavan.publiclib.toast;

import com.cysavan.publiclib.toast.config.IToastInterceptor;
import com.cysavan.publiclib.toast.config.IToastStrategy;
import com.cysavan.publiclib.toast.config.IToastStyle;

public class ToastParams {
    /**
     * 显示时长
     */
    public int duration = -1;
    /**
     * 吐出时，延迟多少毫秒吐出
     */
    public long delayMillis = 0;

    /**
     * 文本内容
     */
    public CharSequence text;

    public IToastStyle<?> style;

    public IToastStrategy strategy;

    public IToastInterceptor interceptor;
}
