package com.cysavan.publiclib.glidemodule;

import com.bumptech.glide.annotation.GlideExtension;

/**
 * The SDK's Glide extension; it adds no options of its own.
 */
@GlideExtension
public final class HiGlideExtension {

    private HiGlideExtension() {
    }
}
