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

    /** Null until {@link #init}. */
    public static Context getContext() {
        return context;
    }
}
