/*
 * Adapts the picker's ImageEngine calls to Glide through one shared instance that is created on
 * the first getInstance. The three load methods run asynchronously into the view, while
 * getCacheBitmap waits for its result.
 */
package com.cysavan.presentation.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.cysavan.easyphotos.engine.ImageEngine

/** The image picker's image loading, done by Glide. */
class GlideEngine private constructor() : ImageEngine {

    override fun loadPhoto(context: Context, uri: Uri, imageView: ImageView) {
        Glide.with(context).load(uri).into(imageView)
    }

    override fun loadGifAsBitmap(context: Context, uri: Uri, imageView: ImageView) {
        Glide.with(context).asBitmap().load(uri).into(imageView)
    }

    override fun loadGif(context: Context, uri: Uri, imageView: ImageView) {
        Glide.with(context).asGif().load(uri).into(imageView)
    }

    /**
     * get() blocks until Glide finishes decoding at maxWidth by maxHeight, so callers need a
     * background thread, and a failed load comes out of get as an exception.
     */
    override fun getCacheBitmap(context: Context, uri: Uri, maxWidth: Int, maxHeight: Int): Bitmap =
        Glide.with(context).asBitmap().load(uri).submit(maxWidth, maxHeight).get()

    companion object {
        private val engine by lazy { GlideEngine() }

        @JvmStatic
        fun getInstance(): GlideEngine = engine
    }
}
