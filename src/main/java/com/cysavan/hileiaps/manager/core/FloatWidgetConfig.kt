/*
 * Describes how a floating widget appears: its FrameLayout class or layout resource, visibility,
 * starting position, dragging, show pattern, video orientation and delay before showing.
 */
package com.cysavan.hileiaps.manager.core

import android.widget.FrameLayout
import com.cysavan.miriren.R
import com.cysavan.hileiaps.floatview.enums.ShowPattern

/**
 * The defaults give a visible, draggable widget at (0, 0) in the FOREGROUND pattern, with portrait
 * video and a showDelay of 500.
 */
data class FloatWidgetConfig(
    var floatView: Class<out FrameLayout>? = null,
    var inCallFloatResourceId: Int = R.layout.float_call_layout,

    var showFloat: Boolean = true,
    var locationX: Int = 0,
    var locationY: Int = 0,
    var enableDrag: Boolean = true,
    var showPattern: ShowPattern = ShowPattern.FOREGROUND,

    // 悬浮窗页面展示是否需要沉浸式
    var showFullVideo: Boolean = false,

    /**
     * 默认视频竖屏
     */
    var videoLandscape: Boolean = false,
    var showDelay: Long = 500  //多久开始展示
)
