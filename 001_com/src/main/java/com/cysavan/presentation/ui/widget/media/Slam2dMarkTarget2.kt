/*
 * Glide target that, when the downloaded file is ready, turns the held mark notification into a
 * marker via the layout, points the marker at the file's absolute path and registers it with the
 * media engine.
 */
package com.cysavan.presentation.ui.widget.media

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.miriren.common.entity.proto.Sync
import com.cysavan.mediaengine.MediaEngineHolder
import java.io.File

internal class Slam2dMarkTarget2(val slamLayout: SlamLayout, val notify: Sync.CSync.SlamMarkNotify) :
    CustomTarget<File>() {

    override fun onLoadCleared(placeholder: Drawable?) {

    }

    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
        val marker = slamLayout.generateMarker(notify)
        marker.imgPath = resource.absolutePath
        MediaEngineHolder.getInstance().addMarker(marker)
    }
}
