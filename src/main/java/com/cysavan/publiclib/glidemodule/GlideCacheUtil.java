package com.cysavan.publiclib.glidemodule;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;

public final class GlideCacheUtil {

    private static final GlideCacheUtil INSTANCE = new GlideCacheUtil();

    private GlideCacheUtil() {
    }

    public static GlideCacheUtil getInstance() {
        return INSTANCE;
    }

    /** Drops Glide's memory cache (it may only be cleared on the main thread). */
    public void clearImageMemoryCache(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(context).clearMemory();
        }
    }
}
