package com.cysavan.publiclib.bgstart.api;

/**
 * 权限结果回调监听
 */

public interface PermissionListener {

    /**
     * 授权通过
     */
    void onGranted();

    /**
     * 授权失败
     */
    void onDenied();

    /**
     * 授权取消
     */
    void cancel();

}
