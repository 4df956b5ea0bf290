/*
 * Seeks the video player to a mark when its row in the mark list is tapped, highlighting that row
 * first.
 */
package com.cysavan.presentation.ui.activity

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cysavan.miriren.R
import com.cysavan.hileiaps.net.model.MarkEntity
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.presentation.ui.widget.PlayVideoView

internal class MarkItemClick(private val activity: VideoPlayerActivity) : (BaseQuickAdapter<*, *>, View, Int) -> Unit {
    override fun invoke(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        activity.videoMarkAdapter.setMarkSelect(position)
        // tick is given in seconds, the player seeks in milliseconds
        val markTime = (activity.videoMarkAdapter.data[position] as MarkEntity).tick.toInt() * 1000
        DebugUtils.logI("seek:$markTime", 1)
        // If the player view is not found, the tap only changes the selected row and no seek
        // happens.
        activity.findViewById<PlayVideoView>(R.id.simple_videoView)?.let {
            it.seekTo(markTime)
        }
    }
}
