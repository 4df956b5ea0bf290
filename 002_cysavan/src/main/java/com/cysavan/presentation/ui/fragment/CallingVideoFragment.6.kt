package com.cysavan.presentation.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.drawable.LayerDrawable
import android.os.Message
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ChannelUserStateInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.CooperationType
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.mediaengine.MediaViewHolder
import com.cysavan.mediaengine.entity.MediaView
import com.cysavan.presentation.ui.activity.CallingActivity
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.widget.LoggerRecyclerView

open class CallingVideoFragment : BaseLazyFragment() {
    companion object {
        private const val RESET_HIDE_CTRL_VIEW = 103
    }

    private var callingHandler: CallingHandler? = null

    private var mCurrentRemoveVideoUserId: String = ""

    private var hideBottomBarFlag = false

    private fun updateVideoView(userStateInfo: ChannelUserStateInfo) {
        XLog.i(TAG, "updateVideoView")
        // Only session state 4 gets past this check. State 1 returns without touching the video;
        // every other state pauses it first.
        if (userStateInfo.sessionState != 4) {
            if (userStateInfo.sessionState != 1) {
                MediaViewHolder.getInstance().mediaView?.pauseVideoView(userStateInfo.userID)
            }
            return
        }

        if (userStateInfo.isVideoOpen) {
            if (userStateInfo.sessionState != 4) {
                MediaViewHolder.getInstance().mediaView?.pauseVideoView(userStateInfo.userID)
            } else {
                // While the full-screen container is shown the grid is hidden, so the user's grid
                // video is not resumed.
                if (!requireView().findViewById<ConstraintLayout>(R.id.cl_full_screen).isVisible) {
                    MediaViewHolder.getInstance().mediaView?.resumeVideoView(userStateInfo.userID)
                }
            }
        }

        if (userStateInfo.sessionState == 4) {
            if (userStateInfo.isVideoOpen) {
                // Added only when the user has no entry yet, so a repeated update never creates a
                // duplicate tile.
                if (gridVideoAdapter.getUserInfoList().filter { it.userID == userStateInfo.userID }
                        .isNullOrEmpty()) {
                    addVideoView(userStateInfo)
                }
            } else {
                removeVideoView(userStateInfo)
            }
        } else {
            if (userStateInfo.isVideoOpen) {
                if (!gridVideoAdapter.getUserInfoList()
                        .filter { it.userID == userStateInfo.userID }
                        .isNullOrEmpty()
                ) {
                    removeVideoView(userStateInfo)
                }
            }
        }
        DebugUtils.logI("gridVideoAdapter.itemCount:${userStateInfo.isVideoOpen}", 1)
        gridVideoAdapter.updateVideoView(userStateInfo)

        showFullScreenMicImg(userStateInfo)
        showImgFullScreenExit()

        DebugUtils.logI("gridVideoAdapter.itemCount:${gridVideoAdapter.itemCount}", 1)
        // With at least one tile the controls auto-hide over the grid background; with none the
        // floating controls stay up.
        if (gridVideoAdapter.itemCount > 0) {
            hideBottomBarFlag = true
            startAutoHideCtrlView()
            requireView().findViewById<ConstraintLayout>(R.id.cl_bg)
                .setBackgroundResource(R.drawable.bg_incall_gridvideo)
        } else {
            hideBottomBarFlag = false
            showFloatCtrlView()
            requireView().findViewById<ConstraintLayout>(R.id.cl_bg)
                .setBackgroundResource(R.drawable.bg_incall_empty)
        }
    }

    private fun exitScreenSharingMode() {
        XLog.i(TAG, "exitScreenSharingMode")

        refreshOptionBtnState()
    }

    private fun adjustFullscreenState(userId: String) {
        if (MediaViewHolder.getInstance().fullScreenId == userId) {
            val session = LeiaBoxUtils.getCallManager().curCallSession
            session?.let {
                if (it.channelCooperationInfo.type == CooperationType.Normal) {
                    exitFullScreen()
                }
            }
        }
    }

    private fun removeVideoView(userStateInfo: ChannelUserStateInfo) {
        // exitFullScreen resets this field to "", so after the full-screen user is removed in
        // Normal cooperation it no longer holds the id.
        mCurrentRemoveVideoUserId = userStateInfo.userID
        // Full screen is left only when the removed user is the one shown full-screen and the
        // session is Normal cooperation.
        adjustFullscreenState(mCurrentRemoveVideoUserId)

        // Without a media view the grid and background are left unchanged, though full screen may
        // already have been exited above.
        if (MediaViewHolder.getInstance().mediaView == null) {
            return
        }

        var position =
            gridVideoAdapter.getUserInfoList()
                    .indexOfFirst { it.userID == userStateInfo.userID }
        // An id not in the grid skips the removal but still refreshes the bar and background
        // below.
        if (position != -1) {
            MediaViewHolder.getInstance().mediaView.removeVideoView(userStateInfo.userID)

            gridVideoAdapter.removeVideoView(userStateInfo)

            processFullScreenChange()
        }

        if (gridVideoAdapter.itemCount > 0) {
            hideBottomBarFlag = true
            startAutoHideCtrlView()
            requireView().findViewById<ConstraintLayout>(R.id.cl_bg)
                .setBackgroundResource(R.drawable.bg_incall_gridvideo)
        } else {
            hideBottomBarFlag = false
            showFloatCtrlView()
            requireView().findViewById<ConstraintLayout>(R.id.cl_bg)
                .setBackgroundResource(R.drawable.bg_incall_empty)
        }
    }

    fun resumeFullScreen() {
        // Full screen needs at least two tiles; with fewer, only the holder's full-screen state is
        // cleared.
        if (gridVideoAdapter.data.size <= 1) {
            MediaViewHolder.getInstance().exitFullScreen()
            return
        }
        if (!MediaViewHolder.getInstance().isInFullScreen) {
            return
        }

        val fullId = MediaViewHolder.getInstance().fullScreenId
        val currentUser =
            gridVideoAdapter.getUserInfoList().firstOrNull { it.userID == fullId }
                ?: run {
                    MediaViewHolder.getInstance().exitFullScreen()
                    return
                }

        DebugUtils.logI("resumeFullScreen: $fullId", 1)
        val renderView = MediaViewHolder.getInstance().enterFullScreen(fullId)
        requireView().findViewById<TextView>(R.id.tv_restore_screen)?.isVisible = false
        setSurfaceViewEvent(fullId, renderView)
        setRemoteVideoStreamType()

        requireView().findViewById<RecyclerView>(R.id.recycler_video)?.isVisible = false
        requireView().findViewById<ConstraintLayout>(R.id.cl_full_screen)?.isVisible = true

        initFullScreenParam(fullId, renderView)

        processFullScreenChange()
    }

    internal fun enterFullScreen(userId: String) {
        // Full screen needs at least two tiles.
        if (gridVideoAdapter.data.size <= 1) {
            return
        }

        // Same user is a no-op. A different user is exited first so the old render view leaves the
        // container before the new one is added.
        if (MediaViewHolder.getInstance().isInFullScreen) {
            if (MediaViewHolder.getInstance().fullScreenId == userId) {
                return
            }
            exitFullScreen()
        }

        DebugUtils.logI("enterFullScreen: $userId", 1)
        val renderView = MediaViewHolder.getInstance().enterFullScreen(userId)
        requireView().findViewById<TextView>(R.id.tv_restore_screen).isVisible = false
        setSurfaceViewEvent(userId, renderView)
        setRemoteVideoStreamType()

        requireView().findViewById<RecyclerView>(R.id.recycler_video).isVisible = false
        requireView().findViewById<ConstraintLayout>(R.id.cl_full_screen).isVisible = true

        initFullScreenParam(userId, renderView)

        processFullScreenChange()
    }

    private fun initFullScreenParam(userId: String, renderView: MediaView) {
        MiriRenPS.getConferenceConfig().mTotalCallList.firstOrNull { it.leiaID == userId }?.let {
            requireView().findViewById<TextView>(R.id.txt_video_name)?.text =
                if (userId == MiriRenPS.getConferenceConfig().selfUserId) LeiaBoxUtils.getContext()
                    .getString(R.string.label_voip_me) else it.name
        } ?: run {
            requireView().findViewById<TextView>(R.id.txt_video_name)?.text =
                if (userId == MiriRenPS.getConferenceConfig().selfUserId) LeiaBoxUtils.getContext()
                    .getString(R.string.label_voip_me) else ""
        }

        // A view can have only one parent, so the render view is detached from its current
        // container first; otherwise addView throws IllegalStateException.
        renderView.parentView.parent?.let {
            (it as ViewGroup).removeView(renderView.parentView)
        }
        // Index 0 keeps the video beneath the name, mic and exit overlays, and exitFullScreen
        // relies on the render view being child 0.
        requireView().findViewById<ConstraintLayout>(R.id.cl_full_screen)
                .addView(renderView.parentView, 0)

        val currentUserInfo =
            this.gridVideoAdapter.getUserInfoList().firstOrNull { it.userID == userId }

        showFullScreenMicImg(currentUserInfo)
        showImgFullScreenExit()
    }

    private fun showFullScreenMicImg(userStateInfo: ChannelUserStateInfo?) {
        userStateInfo?.let {
            // Only the full-screen user's mic state is shown. A null user changes nothing here,
            // but the exit icon is still refreshed.
            if (MediaViewHolder.getInstance().fullScreenId == it.userID) {
                if (it.isMicOpen) {
                    requireView().findViewById<ImageView>(R.id.img_fullscreen_mic)
                        .setImageResource(R.drawable.icon_voice)
                    requireView().findViewById<ImageView>(R.id.img_fullscreen_mic)
                        .setTag(R.id.visible_flag, true)
                } else {
                    requireView().findViewById<ImageView>(R.id.img_fullscreen_mic)
                        .setImageResource(R.drawable.icon_voice_silence)
                    requireView().findViewById<ImageView>(R.id.img_fullscreen_mic)
                        .setTag(R.id.visible_flag, false)
                }
            }
        }
        showImgFullScreenExit()
    }

    private fun showImgFullScreenExit() {
        // The exit icon appears only in full screen with more than one tile.
        if (MediaViewHolder.getInstance().isInFullScreen && gridVideoAdapter.getUserInfoList().size > 1) {
            requireView().findViewById<ImageView>(R.id.img_fullscreen_exit).isVisible = true
        } else {
            requireView().findViewById<ImageView>(R.id.img_fullscreen_exit).isVisible = false
        }
    }

    internal fun exitFullScreen() {
        // Cleared even when full screen is not active.
        mCurrentRemoveVideoUserId = ""
        if (!MediaViewHolder.getInstance().isInFullScreen) {
            return
        }
        // Child 0 is the render view added by initFullScreenParam.
        if (requireView().findViewById<ConstraintLayout>(R.id.cl_full_screen).getChildAt(0) != null) {
            requireView().findViewById<ConstraintLayout>(R.id.cl_full_screen).removeViewAt(0)
        }

        DebugUtils.logI("exitFullScreen: ", 1)
        requireView().findViewById<ConstraintLayout>(R.id.cl_full_screen).isVisible = false
        requireView().findViewById<TextView>(R.id.tv_restore_screen).isVisible = false
        setRemoteVideoStreamType()

        MediaViewHolder.getInstance().exitFullScreen()

        requireView().findViewById<RecyclerView>(R.id.recycler_video).isVisible = true
        processFullScreenChange()
    }

    private fun refreshFullscreenVolumeCallback(volumeCount: Int) {
        if (MediaViewHolder.getInstance().isInFullScreen) {
            val visibleFlag =
                requireView().findViewById<ImageView>(R.id.img_fullscreen_mic)
                    .getTag(R.id.visible_flag)
            visibleFlag?.let {
                // The tag is true only while the full-screen user's mic is open. A null tag means
                // showFullScreenMicImg has not run, and the volume icon is left alone.
                if (visibleFlag == true) {
                    val layer =
                        ContextCompat.getDrawable(
                            LeiaBoxUtils.getContext(),
                            R.drawable.icon_voice
                        ) as LayerDrawable
                    requireView().findViewById<ImageView>(R.id.img_fullscreen_mic)
                        .setImageDrawable(layer)
                    requireView().findViewById<ImageView>(R.id.img_fullscreen_mic)
                        .getDrawable()
                        .setLevel(if (volumeCount * 100 > 10000) 10000 else volumeCount * 100)
                }
            }
        }
    }

    private fun processSendMessage(msg: Message) {
        msg.data?.let {
            val content = it.getString("message")
            // Types 0, 1 and 2 log as info, warning and error. Other types log nothing but can
            // still restart the timer.
            when (it.getInt("message_type")) {
                0 -> {
                    requireView().findViewById<LoggerRecyclerView>(R.id.log_recycler_view)
                            .logI(content)
                }
                1 -> {
                    requireView().findViewById<LoggerRecyclerView>(R.id.log_recycler_view)
                            .logW(content)
                }
                2 -> {
                    requireView().findViewById<LoggerRecyclerView>(R.id.log_recycler_view)
                            .logE(content)
                }
                else -> {
                }
            }

            // The hide timer restarts only in control mode 0.
            if (MiriRenPS.getCallingState().mControlMode == 0) {
                resetHideMessageListTimer()
            }
        }
    }

    private fun resetHideMessageListTimer() {
        XLog.i(TAG, "resetHideMessageListTimer")
        // Removing any pending message first keeps at most one hide message queued.
        callingHandler?.removeMessages(RESET_HIDE_CTRL_VIEW)

        if (requireView().findViewById<LoggerRecyclerView>(R.id.log_recycler_view)?.isVisible != true) {
            // Fades the hidden list in over 500 ms and marks it visible when the fade ends.
            requireView().findViewById<LoggerRecyclerView>(R.id.log_recycler_view).animate()
                .alpha(1f)
                .setDuration(500).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        requireView().findViewById<LoggerRecyclerView>(R.id.log_recycler_view)
                            ?.clearAnimation()
                        requireView().findViewById<LoggerRecyclerView>(R.id.log_recycler_view)?.isVisible =
                            true
                    }
                })
        }

        callingHandler?.run {
            obtainMessage().run {
                what = RESET_HIDE_CTRL_VIEW
                // Throws ClassCastException if the host is not a CallingActivity. A destroyed
                // activity gets no delayed message.
                if (!(requireActivity() as CallingActivity).isDestroy()) {
                    // The list hides 10000 ms (10 s) after the last log message.
                    sendMessageDelayed(this, 10000)
                }
            }
        }
    }

    private fun stopHideMessageListTimer() {
        XLog.i(TAG, "stopHideMessageListTimer")
        // Cancels the delayed hide and hides the list at once.
        callingHandler?.removeMessages(RESET_HIDE_CTRL_VIEW)
        readyHideMessageList()
    }

}
