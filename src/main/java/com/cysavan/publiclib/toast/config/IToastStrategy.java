package com.cysavan.publiclib.toast.config;

import android.app.Application;

import com.cysavan.publiclib.toast.ToastParams;

/**
 * 展示策略
 */
public interface IToastStrategy {

    /**
     * 绑定Application上下文
     */
    void registerStrategy(Application application);

    /**
     * 创建 Toast 
     */
    IToast createToast(IToastStyle<?> style);

    /**
     * 显示 Toast 
     */
    void showToast(ToastParams params);

    /**
     * 取消 Toast 
     */
    void cancelToast();
}
