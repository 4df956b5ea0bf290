package com.cysavan.presentation.utils

import android.content.Context

object AssetsUtils {
    /** The names of the files in an assets folder that start with prefix and end with suffix, sorted. */
    @JvmStatic
    fun getAssetPicPath(context: Context, dir: String, prefix: String, suffix: String): List<String> =
        (context.assets.list(dir.trimEnd('/')) ?: emptyArray())
            .filter { it.startsWith(prefix) && it.endsWith(suffix) }
            .sorted()
}
