package com.cysavan.publiclib.glidemodule;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The SDK's Glide app module: Glide's annotation processor generates {@code HiGlideApp},
 * {@code GlideRequests} and {@code GlideRequest} from it (with {@link HiGlideExtension}).
 */
@GlideModule(glideName = "HiGlideApp")
public final class HiGlideModule extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
