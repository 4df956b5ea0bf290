/*
 * Gesture listener for one user's render view, handed to SurfaceViewGestureHelper. It tells the
 * helper whether to handle touch itself, shows and hides the floating controls and restore-screen
 * button on single taps, and switches full screen on double taps. Pinches become one-step zoom
 * requests. Whether this user's tile shows shared screen content, per
 * fragment.isShareScreenHandle, changes what taps and pinches do.
 */
package com.cysavan.presentation.ui.fragment

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.cysavan.hileiaps.manager.core.SLAM_MODE
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.mediaengine.MediaViewHolder
import com.cysavan.mediaengine.entity.MediaView
import com.cysavan.presentation.utils.SurfaceViewGestureHelper
import com.cysavan.publiclib.toast.ToastUtils

class CallingVideoFragmentSurfaceViewGestureHelper(
    private val isFullScreen: Boolean, private val fragment: CallingVideoFragment, private val userId: String,
    private val renderView: MediaView
) : SurfaceViewGestureHelper.EventListener {

    private var handleEventSelf = false

    /**
     * The getter works it out on each read. In full screen, or when the grid holds a single tile,
     * it is true unless the user's screen share is being handled. With more than one tile in the
     * grid it is true.
     */
    override var isHandleEventSelf: Boolean
        get() {
        return if (isFullScreen) {
            !fragment.isShareScreenHandle(userId)
        } else {
            //当前只有自己在通话
            if (fragment.gridVideoAdapter.itemCount == 1) {
                !fragment.isShareScreenHandle(userId)
            } else true
        }
    }

        set(isHandleEventSelf) {
            this.handleEventSelf = isHandleEventSelf
        }

    /**
     * With screen share, the action bar's visibility picks the direction. If it is visible, the
     * controls are toggled with true and the restore button hidden; if not, they are toggled with
     * false and the button shown. The button is touched only when not at small scale. Without
     * screen share, the controls are always toggled with false.
     */
    override fun onSingleTapConfirmed(isSmallScale: Boolean) {
        if (fragment.isShareScreenHandle(userId)) {
            fragment.view!!.findViewById<FrameLayout?>(R.id.fl_incall_actionbar)?.let {
                //隐藏底部区域View
                if (it.visibility == View.VISIBLE) {
                    fragment.toggleFloatCtrlView(true)
                    //隐藏按钮
                    if (!isSmallScale) {
                        fragment.view!!.findViewById<TextView>(R.id.tv_restore_screen).visibility = View.GONE
                    }
                } else {
                    fragment.toggleFloatCtrlView(false)
                    //显示按钮
                    if (!isSmallScale) {
                        fragment.view!!.findViewById<TextView>(R.id.tv_restore_screen).visibility = View.VISIBLE
                    }
                }
            }
        } else {
            fragment.toggleFloatCtrlView(false)
        }
    }

    /**
     * Reads the global full-screen state of the media view holder. A double tap on any tile exits
     * full screen when one is active; otherwise this tile's render view id goes full screen.
     */
    override fun onDoubleTap() {
        if (MediaViewHolder.getInstance().isInFullScreen) {
            fragment.exitFullScreen()
        } else {
            fragment.enterFullScreen(renderView.id)
        }
    }

    /**
     * Only the direction of scaleFactor matters. Above 1 means one step in, below 1 one step out,
     * and exactly 1 does nothing; currentScale is only logged.
     */
    override fun onScale(scaleFactor: Float, currentScale: Float, isSmallScale: Boolean) {
        if (fragment.isShareScreenHandle(userId)) {
            //隐藏按钮
            if (isSmallScale) {
                fragment.view!!.findViewById<TextView>(R.id.tv_restore_screen).visibility = View.GONE
            } else {
                fragment.view!!.findViewById<TextView>(R.id.tv_restore_screen).visibility = View.VISIBLE
            }
        } else {
            // Zoom needs focus to be allowed and either full screen or a grid with one tile.
            if (!MiriRenPS.callingState.isCanFocus) return
            if (isFullScreen || fragment.gridVideoAdapter.itemCount == 1) {
                //slam模式下只提示
                if (MiriRenPS.callingState.mControlMode == SLAM_MODE) {
                    ToastUtils.show(fragment.getString(R.string.slam_zoom_tips))

                } else {
                    // Your own stream zooms through handleZoom locally; any other user's goes
                    // through zoom with their id.
                    if (userId == MiriRenPS.conferenceConfig.selfUserId) {
                        //调用自己的变焦逻辑
                        if (scaleFactor > 1.0f) {
                            fragment.mViewModel.handleZoom(1f)
                        } else if (scaleFactor < 1.0f) {
                            fragment.mViewModel.handleZoom(-1f)
                        }
                    } else {
                        //调用远端用户的变焦逻辑
                        DebugUtils.logI("zoom:$currentScale", 1)
                        if (scaleFactor > 1.0f) {
                            fragment.mViewModel.zoom(userId, 1)
                        } else if (scaleFactor < 1.0f) {
                            fragment.mViewModel.zoom(userId, -1)
                        }
                    }
                }
            }
        }
    }
}
