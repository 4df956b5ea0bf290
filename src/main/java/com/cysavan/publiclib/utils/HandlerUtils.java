/*
 * Shares one main-thread Handler for posting work to the UI thread.
 */
package com.cysavan.publiclib.utils;

import android.os.Handler;
import android.os.Looper;

public final class HandlerUtils {

    private HandlerUtils() {

    }

    public final static Handler handler = new Handler(Looper.getMainLooper());
}
