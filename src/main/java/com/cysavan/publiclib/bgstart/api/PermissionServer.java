/*
 * Requests named permissions for an activity, reporting outcomes via PermissionListener.
 */
package com.cysavan.publiclib.bgstart.api;

import android.app.Activity;

/**
 * 申请权限的抽象接口
 */

public interface PermissionServer {

    void checkPermission(Activity activity, PermissionListener cl, String... permissionName);

}
