package com.drasarex.keeplive.util;

import android.content.Context;

public final class AppUtil {

    private AppUtil() {}

    /**
     * The app's label as the launcher shows it, used in the strategies' tip texts.
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
