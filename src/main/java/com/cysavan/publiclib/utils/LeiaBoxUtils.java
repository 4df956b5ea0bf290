package com.cysavan.publiclib.utils;

import android.app.Application;
import android.content.Context;

/**
 * Holds the host's Application context for the SDK's code, set once by {@code MiriRenPSReal.install}.
 * Kotlin callers read the field ({@code LeiaBoxUtils.context}), Java callers {@link #getContext()}.
 */
public final class LeiaBoxUtils {

    public static Context context;

    private LeiaBoxUtils() {
    }

    public static void init(Application application) {
        context = application;
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("LeiaBoxUtils.init(application) has not been called");
        }
        return context;
    }
}
