package com.cysavan.publiclib.utils.logger;

import android.util.Log;

public final class Logger {

    private static final String TAG = "publiclib";

    private Logger() {
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }
}
