package com.cysavan.publiclib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cysavan.publiclib.utils.image.BitmapUtils;

import java.io.File;

/**
 * Image compression before sending: {@code Luban.with(context).get(path)} writes a JPEG whose longer
 * side is at most {@value #MAX_SIDE} px to the cache folder and returns it (the original when it is
 * already small or can't be read).
 */
public final class Luban {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    private final Context context;

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public File get(String path) {
        File source = new File(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        if (longer <= 0 || (longer <= MAX_SIDE && source.length() < 200 * 1024)) {
            return source;
        }
        int sample = 1;
        while (longer / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return source;
        }
        File target = new File(context.getCacheDir(), "luban_" + System.currentTimeMillis() + ".jpg");
        boolean saved = BitmapUtils.saveBitmapToSDCard(bitmap, target.getAbsolutePath(), Bitmap.CompressFormat.JPEG, QUALITY);
        bitmap.recycle();
        return saved ? target : source;
    }
}
