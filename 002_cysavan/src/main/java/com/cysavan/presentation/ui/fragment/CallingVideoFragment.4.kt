package com.cysavan.presentation.ui.fragment

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.mediaengine.MediaViewHolder
import com.cysavan.presentation.ui.activity.CallingActivity
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.presentation.ui.widget.media.GraffitiLayout
import com.cysavan.presentation.ui.widget.media.PointerLayout
import com.cysavan.presentation.ui.widget.media.SlamLayout
import com.cysavan.publiclib.entity.reqresult.CtrlResult
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.widget.LoggerRecyclerView

open class CallingVideoFragment : BaseLazyFragment() {
    private var mCurModeCtrlResult: CtrlResult<String>? = null
    private var isFullscreenMode: Boolean = false
    private var isSelfScreenShareRunning: Boolean = false

    private fun processSlamAction() {
        // Checks run in order: front camera, then a fullscreen target, then the target's device
        // type; the first failure shows its toast and stops.
        if (MiriRenPS.callingState.isFrontCamera) {
            ToastUtils.show(getString(R.string.label_front_camera_slam_warning))
            return
        }

        val id = getBeCtrlId()
        if (id.isEmpty()) {
            ToastUtils.show(getString(R.string.label_need_fullscreen_video_warning))
            return
        }

        val stateInfo = gridVideoAdapter.getUserInfoList().firstOrNull { it.userID == id }
        // A target whose deviceType is 4 is refused; a target missing from the grid list passes
        // this check.
        if (stateInfo != null && stateInfo.deviceType == 4) {
            ToastUtils.show(getString(R.string.tips_device_not_supported))
            return
        }

        if (MiriRenPS.callingState.mControlMode == 0) {
            if (id.isNotEmpty()) {
                showProgressBar(true)
                mViewModel.switchSlam(true, id)
            } else {
                ToastUtils.show(getString(R.string.label_need_fullscreen_video_warning))
            }
        } else {
            // When a mode is already active the stored ctrl result is replayed instead of asking
            // for SLAM again; if none is stored nothing happens.
            mCurModeCtrlResult?.let {
                responseEnterSlamMode(it)
            }
        }
    }

    private fun processWhiteboardAction() {
        if (MiriRenPS.callingState.mControlMode == 0) {
            showProgressBar(true)
            mViewModel.switchBoard(true)
            // The workbench animation plays as soon as the request is sent, without waiting for
            // the result.
            workbenchExitAnimation()
        } else {
            enterWhiteboardMode()
        }
    }

    private fun processFreezeAction() {
        val id = getBeCtrlId()
        if (id.isEmpty()) {
            ToastUtils.show(getString(R.string.label_need_fullscreen_video_warning))
            return
        }

        if (MiriRenPS.callingState.mControlMode == 0) {
            if (id.isNotEmpty()) {
                showProgressBar(true)
                mViewModel.switchFreeze(LeiaBoxUtils.getContext(), true, id)
            } else {
                ToastUtils.show(R.string.label_need_fullscreen_video_warning)
            }
        } else {
            enterFreezeMode()
        }
    }

    private fun processMarkAction() {
        val id = getBeCtrlId()
        if (id.isEmpty()) {
            ToastUtils.show(getString(R.string.label_need_fullscreen_video_warning))
            return
        }

        if (MiriRenPS.callingState.mControlMode == 0) {
            if (id.isNotEmpty()) {
                showProgressBar(true)
                mViewModel.switchMark(true, id)
            } else {
                ToastUtils.show(getString(R.string.label_need_fullscreen_video_warning))
            }
        } else {
            mCurModeCtrlResult?.let {
                responseEnterMarkMode(it)
            }
        }
    }

    private fun processScreenSharingAction() {
        val callResolution = MiriRenPS.conferenceConfig.callResolution
        // A configured resolution of 0, 1 or 2 is used as the quality level directly; any other
        // value, such as -1 or 3, falls back to the resolution stored in SettingShared.
        val qualityLevel = if (callResolution in 0..2) {
            callResolution
        } else {
            SettingShared.getCallResolution(LeiaBoxUtils.getContext())
        }

        if (MiriRenPS.callingState.mControlMode == 0) {
            // With no mode active, sharing toggles only while the camera is closed; with the
            // camera open it just shows a hint.
            if (!MiriRenPS.callingState.isCameraOpen) {
                mViewModel.switchScreenSharingEngine(
                    qualityLevel,
                    !MiriRenPS.callingState.isScreenSharing
                )
            } else {
                ToastUtils.show(getString(R.string.label_camera_hint))
            }
        } else {
            // While another mode is active this action can only stop an ongoing screen share and
            // never starts one.
            if (MiriRenPS.callingState.isScreenSharing) {
                mViewModel.switchScreenSharingEngine(qualityLevel, false)
            }
        }
    }

    fun toggleFloatCtrlView(hide: Boolean) {
        refreshOptionBtnState()
        if (hide) {
            hideFloatCtrlView()
        } else {
            showFloatCtrlView()
        }
    }

    /**
     * 发送看板媒体操作打开或关闭麦克风、相机以及扬声器消息
     */
    private fun sendBoardMediaControlMessage(info: EntityOuterClass.Entity.ChannelUserStateInfo) {
        // Only users whose sessionState is 4 and whose userName is non-empty produce a message;
        // all others are ignored.
        if (info.sessionState == 4) {
            val userName = info.userName
            if (!userName.isNullOrEmpty()) {
                val name =
                    if (!info.isSelf) {
                        // 查询名字并显示
                        val index =
                            MiriRenPS.conferenceConfig.mTotalCallList.indexOfFirst { it.leiaID == info.userID }
                        if (index != -1) {
                            MiriRenPS.conferenceConfig.mTotalCallList[index].memberName
                        } else {
                            ""
                        }
                    } else {
                        LeiaBoxUtils.getContext().getString(R.string.board_message_myself)
                    }
                // mediaType 1, 2 and 3 report the microphone, camera and speaker states; other
                // types send nothing.
                when (info.mediaType) {
                    1 -> {
                        val message = if (info.isMicOpen) {
                            LeiaBoxUtils.getContext().getString(R.string.board_message_open_mic)
                        } else {
                            LeiaBoxUtils.getContext().getString(R.string.board_message_close_mic)
                        }
                        sendMessage(null, String.format(message, name), 0)
                    }
                    2 -> {
                        val message = if (info.isVideoOpen) {
                            LeiaBoxUtils.getContext().getString(R.string.board_message_open_camera)
                        } else {
                            LeiaBoxUtils.getContext().getString(R.string.board_message_close_camera)
                        }
                        sendMessage(null, String.format(message, name), 0)
                    }
                    3 -> {
                        val message = if (info.isSpeakerOpen) {
                            LeiaBoxUtils.getContext().getString(R.string.board_message_open_speaker)
                        } else {
                            LeiaBoxUtils.getContext().getString(R.string.board_message_close_speaker)
                        }
                        sendMessage(null, String.format(message, name), 0)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * 本地展示协作模式开启或关闭的提示信息
     */
    private fun sendBoardCooperationMessage(ctrl: CtrlResult<String>, mode: Int) {
        val name =
            if (!ctrl.isMyself) {
                // 查询名字并显示
                val index =
                    MiriRenPS.conferenceConfig.mTotalCallList.indexOfFirst { it.leiaID == ctrl.ownerId }
                if (index != -1) {
                    MiriRenPS.conferenceConfig.mTotalCallList[index].memberName
                } else {
                    ""
                }
            } else {
                LeiaBoxUtils.getContext().getString(R.string.board_message_myself)
            }

        // The mode values match those the enter methods store in mControlMode: 1 freeze, 3 mark, 4
        // SLAM, 5 screen sharing; 2 is whiteboard and other values send nothing.
        when (mode) {
            1 -> {
                val message = if (ctrl.status) {
                    LeiaBoxUtils.getContext().getString(R.string.board_message_open_freeze)
                } else {
                    LeiaBoxUtils.getContext().getString(R.string.board_message_close_freeze)
                }
                sendMessage(null, String.format(message, name), 0)
            }
            2 -> {
                val message = if (ctrl.status) {
                    LeiaBoxUtils.getContext().getString(R.string.board_message_open_whiteboard)
                } else {
                    LeiaBoxUtils.getContext().getString(R.string.board_message_close_whiteboard)
                }
                sendMessage(null, String.format(message, name), 0)
            }
            3 -> {
                val message = if (ctrl.status) {
                    LeiaBoxUtils.getContext().getString(R.string.board_message_open_mark)
                } else {
                    LeiaBoxUtils.getContext().getString(R.string.board_message_close_mark)
                }
                sendMessage(null, String.format(message, name), 0)
            }
            4 -> {
                val message = if (ctrl.status) {
                    LeiaBoxUtils.getContext().getString(R.string.board_message_open_slam)
                } else {
                    LeiaBoxUtils.getContext().getString(R.string.board_message_close_slam)
                }
                sendMessage(null, String.format(message, name), 0)
            }
            5 -> {
                val message = if (ctrl.status) {
                    LeiaBoxUtils.getContext()
                        .getString(R.string.board_message_open_screensharing)
                } else {
                    LeiaBoxUtils.getContext()
                        .getString(R.string.board_message_close_screensharing)
                }
                sendMessage(null, String.format(message, name), 0)
            }
            else -> {
            }
        }
    }

    private fun initMessageList() {
        view!!.findViewById<LoggerRecyclerView>(R.id.log_recycler_view).isVerticalFadingEdgeEnabled = true
        // The fade length is given in pixels.
        view!!.findViewById<LoggerRecyclerView>(R.id.log_recycler_view).setFadingEdgeLength(300)
        resetHideMessageListTimer()
    }

    override fun onInVisible() {
        view!!.findViewById<ConstraintLayout>(R.id.cl_bg).visibility = View.GONE
    }

    override fun onVisible() {
        view!!.findViewById<ConstraintLayout>(R.id.cl_bg).visibility = View.VISIBLE
    }

    private fun enterSlamMode(slam: Boolean, newMode: Boolean, mySlam: Boolean) {
        XLog.i(TAG, "enterSlamMode:$slam,newMode:$newMode")
        (requireActivity() as CallingActivity).setViewPagerCurrentItem(0)
        // SLAM playback starts only for a new SLAM session; re-entering an existing mode only
        // restores the view.
        if (slam && newMode) {
            // 开始空间播放
            ToastUtils.show(R.string.toast_tips_slam_start)
            MediaEngineHolder.getInstance().startSlam()
        }
        // Set before the float controls are toggled, because toggling refreshes the option buttons
        // from the current mode.
        MiriRenPS.callingState.mControlMode = 4
        view!!.findViewById<SlamLayout>(R.id.rl_slam).visibility = View.VISIBLE
        // The SLAM owner flag is set only for a new mode, so re-entry keeps the earlier value.
        if (newMode) {
            view!!.findViewById<SlamLayout>(R.id.rl_slam).setIsMySlam(slam)
        }
        isFullscreenMode = true
        toggleFloatCtrlView(true)
        refreshOptionBtnState()
    }

    private fun enterMarkMode() {
        XLog.i(TAG, "enterMarkMode")
        (requireActivity() as CallingActivity).setViewPagerCurrentItem(0)
        MiriRenPS.callingState.mControlMode = 3

        view!!.findViewById<PointerLayout>(R.id.rl_pointer).visibility = View.VISIBLE
        isFullscreenMode = true
        toggleFloatCtrlView(true)
        refreshOptionBtnState()
    }

    /**
     * Unlike the other modes this neither switches the pager nor enters fullscreen; it records
     * whether the share is this device's own.
     */
    private fun enterScreenSharingMode(isScreenSharingApp: Boolean) {
        XLog.i(TAG, "enterScreenSharingMode")
        MiriRenPS.callingState.mControlMode = 5
        isSelfScreenShareRunning = isScreenSharingApp
        refreshOptionBtnState()
    }

    /**
     * 退出空间状态
     * @param ended
     * true：停止空间播放
     * false：不停止空间播放
     */
    private fun exitSlamMode(ended: Boolean) {
        XLog.i(TAG, "exitSlamMode isExit=%s", ended)
        // Playback stops only when SLAM has ended; a cancel leaves it running.
        if (ended) {
            MediaEngineHolder.getInstance().stopSlam(false)
        }
        // The layout is told how SLAM exited before it is hidden.
        view!!.findViewById<SlamLayout>(R.id.rl_slam).exit(ended)
        view!!.findViewById<SlamLayout>(R.id.rl_slam).visibility = View.GONE
        isFullscreenMode = false
        toggleFloatCtrlView(false)
        // Only an ended session checks whether the fullscreen user has left the call.
        if (ended) {
            refreshOptionBtnState()
            exitFullScreenWhenMediaSourceMissed()
        } else {
            refreshOptionBtnState()
        }
    }

    /**
     * 退出标注状态
     * @param ended
     * true：结束标注
     * false：取消标注
     */
    private fun exitMarkMode(ended: Boolean) {
        XLog.i(TAG, "exitMarkMode isExit=%s", ended)
        view!!.findViewById<PointerLayout>(R.id.rl_pointer).visibility = View.GONE
        isFullscreenMode = false
        toggleFloatCtrlView(false)
        if (ended) {
            refreshOptionBtnState()
            exitFullScreenWhenMediaSourceMissed()
        } else {
            refreshOptionBtnState()
        }
    }

    private fun exitFullScreenWhenMediaSourceMissed() {
        // Fullscreen is left only when its user is no longer in the grid list, so a user who is
        // still present stays fullscreen.
        if (MediaViewHolder.getInstance().isInFullScreen) {
            val index =
                gridVideoAdapter.getUserInfoList().indexOfFirst { it.userID == MediaViewHolder.getInstance().fullScreenId }
            if (index == -1) {
                exitFullScreen()
            }
        }
    }

    private fun enterFreezeMode() {
        XLog.i(TAG, "enterFreezeMode")
        (requireActivity() as CallingActivity).setViewPagerCurrentItem(0)
        MiriRenPS.callingState.mControlMode = 1

        view!!.findViewById<ConstraintLayout>(R.id.cl_graffiti_layout).visibility = View.VISIBLE
        view!!.findViewById<ConstraintLayout>(R.id.cl_graffiti_layout).setBackgroundColor(
            ActivityCompat.getColor(
                requireActivity(),
                R.color.transparent
            )
        )

        isFullscreenMode = true
        toggleFloatCtrlView(true)
        refreshOptionBtnState()
    }

    /**
     * 退出涂鸦状态
     * @param ended
     * true：结束涂鸦
     * false：取消涂鸦
     */
    private fun exitFreezeMode(ended: Boolean) {
        XLog.i(TAG, "exitFreezeMode isExit=%s", ended)
        view!!.findViewById<ConstraintLayout>(R.id.cl_graffiti_layout).visibility = View.GONE
        isFullscreenMode = false
        toggleFloatCtrlView(false)
        if (ended) {
            // Strokes are cleared only when graffiti ends; a cancel keeps them.
            view!!.findViewById<GraffitiLayout>(R.id.ly_graffiti).onRemoveAll()
            refreshOptionBtnState()
            exitFullScreenWhenMediaSourceMissed()
        } else {
            refreshOptionBtnState()
        }
    }
}
