/*
 * Turns gestures on one video surface into call-UI actions. SurfaceViewGestureHelper feeds it
 * taps, double taps and pinches, and asks whether the view should handle its own gestures. Taps
 * toggle the floating controls and the restore label, and double taps switch full screen. Pinches
 * on screen-share views only change the restore label. Pinches on camera views send one zoom step
 * for the local or remote user, but only in full screen or when the view is the sole grid item.
 */
package com.cysavan.presentation.ui.fragment

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.mediaengine.MediaViewHolder
import com.cysavan.mediaengine.entity.MediaView
import com.cysavan.presentation.utils.SurfaceViewGestureHelper
import com.cysavan.publiclib.toast.ToastUtils

/**
 * isFullScreen and userId are fixed at construction and never updated. renderView's id, not
 * userId, picks who enters full screen.
 */
internal class SurfaceViewGestureListener(
    private val isFullScreen: Boolean,
    private val fragment: CallingVideoFragment,
    private val userId: String,
    private val renderView: MediaView
) : SurfaceViewGestureHelper.EventListener {

    private var handleEventSelf = false
    /**
     * Returns false only for a screen-share view that is full screen or the sole grid item. For
     * example, with two grid items it returns true even for a shared screen.
     */
    override fun isHandleEventSelf(): Boolean {
        //全屏或者只有一个悬窗时，处理屏幕共享自己的手势还是对方的手势
        return if (isFullScreen) {
            //全屏时如果是共享屏幕，则只能处理view自己的手势
            !fragment.isShareScreenHandle(userId)
        } else if (fragment.gridVideoAdapter.itemCount == 1) {
            //只有一个悬窗时如果是屏幕共享，则只能处理自己的手势
            !fragment.isShareScreenHandle(userId)
        } else {
            true
        }
    }

    override fun setHandleEventSelf(boolean: Boolean) {
        handleEventSelf = boolean
    }

    /**
     * On a screen-share view, a tap calls toggleFloatCtrlView(true) if the action bar is visible
     * and false otherwise. Unless isSmallScale is set, the restore label takes the opposite state:
     * hidden when the bar is visible, shown when it is not. Other views always get false.
     */
    override fun onSingleTapConfirmed(isSmallScale: Boolean) {
        if (fragment.isShareScreenHandle(userId)) {
            // If the action bar is not in the layout, ?.let skips the whole branch.
            fragment.requireView().findViewById<FrameLayout>(R.id.fl_incall_actionbar)?.let {
                if (it.visibility == View.VISIBLE) {
                    fragment.toggleFloatCtrlView(true)
                    if (!isSmallScale) {
                        fragment.requireView().findViewById<TextView>(R.id.tv_restore_screen).visibility = View.GONE
                    }
                } else {
                    fragment.toggleFloatCtrlView(false)
                    if (!isSmallScale) {
                        fragment.requireView().findViewById<TextView>(R.id.tv_restore_screen).visibility = View.VISIBLE
                    }
                }
            }
        } else {
            fragment.toggleFloatCtrlView(false)
        }
    }

    override fun onDoubleTap() {
        // The branch depends on MediaViewHolder's full-screen flag, not on isFullScreen, so a
        // double tap toggles full screen from either mode.
        if (MediaViewHolder.getInstance().isInFullScreen) {
            //当前是全屏，需要退出全屏
            fragment.exitFullScreen()
        } else {
            //进入全屏
            //进入全屏的用户id可能是自己或者对方
            val enterId = renderView.id
            fragment.enterFullScreen(enterId)
        }
    }

    override fun onScale(scaleFactor: Float, currentScale: Float, isSmallScale: Boolean) {
        // Screen-share views only change the restore label: it is hidden while isSmallScale is set
        // and shown otherwise.
        if (fragment.isShareScreenHandle(userId)) {
            if (isSmallScale) {
                fragment.requireView().findViewById<TextView>(R.id.tv_restore_screen).visibility = View.GONE
            } else {
                fragment.requireView().findViewById<TextView>(R.id.tv_restore_screen).visibility = View.VISIBLE
            }
        } else {
            // Zoom needs isCanFocus, and the view must be full screen or the only grid item.
            if (MiriRenPS.getCallingState().isCanFocus && (isFullScreen || fragment.gridVideoAdapter.itemCount == 1)) {
                // In control mode 4, a pinch shows the slam_zoom_tips toast instead of zooming.
                if (MiriRenPS.getCallingState().mControlMode == 4) {
                    ToastUtils.show(fragment.getString(R.string.slam_zoom_tips))
                } else {
                    // Local video zooms through handleZoom(±1.0f) and remote video through
                    // zoom(userId, ±1). Each callback sends one step whatever the pinch size:
                    // scaleFactor 1.3 gives +1, 0.8 gives -1, and exactly 1.0 sends nothing.
                    if (userId == MiriRenPS.getConferenceConfig().selfUserId) {
                        if (scaleFactor > 1.0f) {
                            //放大
                            fragment.mViewModel.handleZoom(1.0f)
                        } else if (scaleFactor < 1.0f) {
                            //缩小
                            fragment.mViewModel.handleZoom(-1.0f)
                        }
                    } else {
                        // currentScale is only logged and does not affect the step.
                        DebugUtils.logI("zoom:$currentScale", 1)

                        if (scaleFactor > 1.0f) {
                            //放大
                            fragment.mViewModel.zoom(userId, 1)
                        } else if (scaleFactor < 1.0f) {
                            //缩小
                            fragment.mViewModel.zoom(userId, -1)
                        }
                    }
                }
            }
        }
    }
}
