/*
 * Lets code inspect a pending toast's parameters; the boolean result reports whether it is
 * intercepted.
 */
package com.cysavan.publiclib.toast.config;

import com.cysavan.publiclib.toast.ToastParams;

public interface IToastInterceptor {

    /**
     * 拦截Toast
     *
     * @param toast     当前准备显示的Toast
     */
    boolean intercept(ToastParams toast);
}
