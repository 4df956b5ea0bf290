package com.cysavan.publiclib.glidemodule;

import android.widget.ImageView;

/**
 * Avatar images: loaded from a url or a file path, with a placeholder while loading and on error.
 */
public final class GlideUtil {

    private GlideUtil() {
    }

    public static void loadAvatar(GlideRequests requests, ImageView imageView, String avatar, int placeholderRes) {
        requests.load(avatar)
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .into(imageView);
    }

    public static void ClearAvatar(GlideRequests requests, ImageView imageView) {
        requests.clear(imageView);
    }
}
