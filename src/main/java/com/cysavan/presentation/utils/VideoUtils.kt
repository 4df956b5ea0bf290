package com.cysavan.presentation.utils

import android.media.MediaMetadataRetriever

object VideoUtils {
    /** The length of a video file in milliseconds; 0 where it can't be read. */
    @JvmStatic
    fun getDuration(path: String?): Long {
        if (path.isNullOrEmpty()) return 0L
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: RuntimeException) {
            0L
        } finally {
            retriever.release()
        }
    }
}
