package com.cysavan.publiclib.bgstart.api;

import android.app.Activity;

/**
 * APP前后台状态改变回调
 */

public interface AppStateCallback {

    /**前台*/
    void onForeground(Activity activity);
    /**后台*/
    void onBackground(Activity activity);

}
