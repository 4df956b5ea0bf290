/*
 * Pluggable image loading, letting callers supply their own loader for stills, GIFs shown as
 * static frames, animated GIFs, and size-bounded bitmaps.
 */
package com.cysavan.easyphotos.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;

/**
 * 图片加载引擎
 */
public interface ImageEngine {

    void loadPhoto(@NonNull Context context, @NonNull Uri uri, @NonNull ImageView imageView);

    void loadGifAsBitmap(@NonNull Context context, @NonNull Uri uri, @NonNull ImageView imageView);

    void loadGif(@NonNull Context context, @NonNull Uri uri, @NonNull ImageView imageView);

    /**
     * Synchronous and allowed to throw, so callers must handle failure and should avoid the UI
     * thread.
     */
    Bitmap getCacheBitmap(@NonNull Context context, @NonNull Uri uri, int maxWidth, int maxHeight) throws Exception;
}
