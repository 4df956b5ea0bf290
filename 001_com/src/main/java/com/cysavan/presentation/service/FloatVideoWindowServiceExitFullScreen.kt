/*
 * Returns the floating window from full screen to its small form: the shared media holder leaves
 * full screen and drops this user's video view, then the window shows tips instead of video.
 */
package com.cysavan.presentation.service

import android.view.View
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import com.cysavan.miriren.R
import com.cysavan.mediaengine.MediaViewHolder

/**
 * 退出全屏模式，恢复为小窗口显示
 * 1. 调用 MediaViewHolder 的 exitFullScreen
 * 2. 从小窗口移除视频视图，隐藏视频卡片并显示提示布局
 * @param userId 视频用户ID
 */
internal fun FloatVideoWindowService.exitFullScreen(userId: String) {
    MediaViewHolder.getInstance().exitFullScreen()
    MediaViewHolder.getInstance().mediaView?.removeVideoView(userId)
    // The view changes below run only while a floating layout exists, but the two media calls
    // above always run.
    mFloatingLayout?.let { floatingLayout ->
        val videoParent = floatingLayout.findViewById<CardView>(R.id.video_parent)
        val llTips = floatingLayout.findViewById<LinearLayout>(R.id.ll_tips)
        videoParent?.removeAllViews()
        videoParent?.visibility = View.GONE
        llTips?.visibility = View.VISIBLE
    }
}
