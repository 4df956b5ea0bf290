package com.cysavan.publiclib.video;

import android.content.Context;

public final class Util {

    private Util() {
    }

    /** An instance of the named view class, made with its (Context) constructor; null when that fails. */
    public static Object newInstanceView(String className, Context context) {
        try {
            return Class.forName(className).getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
