/*
 * Displays content on an activity, reporting the outcome via PermissionListener.
 */
package com.cysavan.publiclib.bgstart.api;

import android.app.Activity;

/**
 * 显示数据源类
 */

public interface ShowSource {

    void show(Activity activity, PermissionListener l);

}
