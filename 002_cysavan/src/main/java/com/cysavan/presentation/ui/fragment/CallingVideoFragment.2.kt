package com.cysavan.presentation.ui.fragment

import android.view.View
import android.widget.ProgressBar
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.presentation.ui.widget.HiAlphaImageTextButton
import com.cysavan.presentation.ui.widget.call.CallImageButton
import com.cysavan.presentation.ui.widget.call.InCallView

/**
 * These refresh methods derive each toolbar button's state from MiriRenPS.callingState.mControlMode
 * and the controlled user id beCtrlId. Run them again whenever either value changes.
 */
class CallingVideoFragment : BaseLazyFragment() {

    /**
     * This decides whether mode 5 shows the stop-share look or the dimmed start-share look.
     */
    private var isSelfScreenShareRunning = false

    /**
     * 显示loading
     */
    private fun showProgressBar(show: Boolean) {
        // All refresh methods use view!!, so they must run only while the fragment's view exists.
        // Otherwise they throw a NullPointerException.
        if (show) {
            view!!.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        } else {
            // GONE also removes the bar from layout, so neighbouring views can take its space
            // while it is hidden.
            view!!.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        }
    }

    /**
     * refresh Slam Btn state
     */
    private fun refreshSlamBtnState() {
        val userId = beCtrlId
        // This takes the first entry whose userID matches. An empty or unknown beCtrlId gives null
        // and falls through to the disabled slam drawable.
        val userCtrlInfo = gridVideoAdapter.userInfoList.find { it.userID == userId }
        if (userCtrlInfo != null) {
            // The slam button is enabled only for device types 1, 2, 3 and 9, and only while the
            // control mode is 0.
            if ((userCtrlInfo.deviceType == 3 ||
                userCtrlInfo.deviceType == 1 ||
                userCtrlInfo.deviceType == 2 ||
                userCtrlInfo.deviceType == 9) &&
                MiriRenPS.callingState.mControlMode == 0) {
                val slamButton: CallImageButton? = view!!.findViewById<InCallView>(R.id.in_call_view)
                    .slamButton
                slamButton?.setEnableDrawable()
                view!!.findViewById<HiAlphaImageButton>(R.id.btn_opencamera)
                    ?.isEnabled = true
                view!!.findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera)
                    ?.isEnabled = true
                // When the camera is closed, only the enabled flags above change. The camera
                // button backgrounds keep whatever was set before.
                if (MiriRenPS.callingState.isCameraOpen) {
                    view!!.findViewById<HiAlphaImageButton>(R.id.btn_opencamera)
                        ?.setBackgroundResource(R.drawable.icon_camera_enable)
                    if (MiriRenPS.callingState.isFrontCamera) {
                        view!!.findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera)
                            ?.setBackgroundResource(R.drawable.icon_camera_front)
                    } else {
                        view!!.findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera)
                            ?.setBackgroundResource(R.drawable.icon_camera_revert)
                    }
                }
            } else if (MiriRenPS.callingState.mControlMode == 4) {
                view!!.findViewById<InCallView>(R.id.in_call_view)
                    ?.slamButton?.setRunningDrawable()
                // The camera buttons are locked only when the controlled user is this device's own
                // user. If another user is controlled, they keep their previous state.
                if (userId == MiriRenPS.conferenceConfig.selfUserId) {
                    view!!.findViewById<HiAlphaImageButton>(R.id.btn_opencamera)
                        ?.setEnabled(false)
                    view!!.findViewById<HiAlphaImageButton>(R.id.btn_opencamera)
                        ?.setBackgroundResource(R.drawable.icon_camera_off_disable)
                    view!!.findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera)
                        ?.setEnabled(false)
                    if (MiriRenPS.callingState.isFrontCamera) {
                        view!!.findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera)
                            ?.setBackgroundResource(R.drawable.icon_camera_front_disable)
                    } else {
                        view!!.findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera)
                            ?.setBackgroundResource(R.drawable.icon_camera_revert_disable)
                    }
                }
            } else {
                view!!.findViewById<InCallView>(R.id.in_call_view)
                    ?.slamButton?.setDisableDrawable()
                // 设备类型 4 在控制模式 0 下按钮仍可点击
                if (userCtrlInfo.deviceType == 4 && MiriRenPS.callingState.mControlMode == 0) {
                    view!!.findViewById<InCallView>(R.id.in_call_view)
                        ?.slamButton?.isEnabled = true
                }
            }
        } else {
            // If the controlled user is not in the adapter list, only the drawable changes. The
            // slam button's enabled flag is left untouched.
            view!!.findViewById<InCallView>(R.id.in_call_view)
                ?.slamButton?.setDisableDrawable()
        }

    }

    /**
     * 刷新 定格按钮 状态
     */
    private fun refreshFreezeBtnState() {
        val userId = beCtrlId
        DebugUtils.logI("refreshFreezeBtnState mControlMode:" + MiriRenPS.callingState.mControlMode, 1)
        when (MiriRenPS.callingState.mControlMode) {
            0 -> {
                DebugUtils.logI("refreshFreezeBtnState userId:$userId", 1)
                if (userId.isNotEmpty()) {
                    view!!.findViewById<InCallView>(R.id.in_call_view)
                        ?.freezeButton?.setEnableDrawable()
                } else {
                    view!!.findViewById<InCallView>(R.id.in_call_view)
                        ?.freezeButton?.setDisableDrawable()
                }
                // In mode 0 the freeze button is clickable even when no user is controlled. The
                // empty id only changes its drawable, not its clickability.
                view!!.findViewById<InCallView>(R.id.in_call_view)
                    ?.freezeButton?.isEnabled = true
            }
            // Mode 1 only switches the freeze button to its running drawable. Its enabled state
            // keeps whatever an earlier refresh set.
            1 -> {
                view!!.findViewById<InCallView>(R.id.in_call_view)
                    ?.freezeButton?.setRunningDrawable()
            }
            else -> {
                view!!.findViewById<InCallView>(R.id.in_call_view)
                    ?.freezeButton?.setDisableDrawable()
                // The freeze button stays clickable in this branch only when the mode is 5 and
                // there is no controlled user, so its look and its clickability can differ.
                view!!.findViewById<InCallView>(R.id.in_call_view)
                    ?.freezeButton?.isEnabled =
                    MiriRenPS.callingState.mControlMode == 5 &&
                            userId.isEmpty()
            }
        }
    }

    /**
     * 刷新 标注按钮 状态
     */
    private fun refreshMarkBtnState() {
        val userId = beCtrlId
        if (MiriRenPS.callingState.mControlMode == 0) {
            if (userId.isNotEmpty()) {
                view!!.findViewById<InCallView>(R.id.in_call_view)
                    ?.markButton?.setEnableDrawable()
            } else {
                view!!.findViewById<InCallView>(R.id.in_call_view)
                    ?.markButton?.setDisableDrawable()
            }
            // As with the freeze button, mode 0 keeps the mark button clickable whether or not a
            // controlled user exists.
            view!!.findViewById<InCallView>(R.id.in_call_view)
                ?.markButton?.isEnabled = true
            view!!.findViewById<HiAlphaImageButton>(R.id.btn_opencamera)
                ?.isEnabled = true
            view!!.findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera)
                ?.isEnabled = true
            if (MiriRenPS.callingState.isCameraOpen) {
                view!!.findViewById<HiAlphaImageButton>(R.id.btn_opencamera)
                    ?.setBackgroundResource(R.drawable.icon_camera_enable)
                if (MiriRenPS.callingState.isFrontCamera) {
                    view!!.findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera)
                        ?.setBackgroundResource(R.drawable.icon_camera_front)
                } else {
                    view!!.findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera)
                        ?.setBackgroundResource(R.drawable.icon_camera_revert)
                }
            }
        } else if (MiriRenPS.callingState.mControlMode == 3) {
            view!!.findViewById<InCallView>(R.id.in_call_view)
                ?.markButton?.setRunningDrawable()
            // The camera buttons are locked here only when this device's own user is the one being
            // controlled, as in the slam refresh under mode 4.
            if (userId == MiriRenPS.conferenceConfig.selfUserId) {
                view!!.findViewById<HiAlphaImageButton>(R.id.btn_opencamera)
                    ?.setEnabled(false)
                view!!.findViewById<HiAlphaImageButton>(R.id.btn_opencamera)
                    ?.setBackgroundResource(R.drawable.icon_camera_off_disable)
                view!!.findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera)
                    ?.setEnabled(false)
                if (MiriRenPS.callingState.isFrontCamera) {
                    view!!.findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera)
                        ?.setBackgroundResource(R.drawable.icon_camera_front_disable)
                } else {
                    view!!.findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera)
                        ?.setBackgroundResource(R.drawable.icon_camera_revert_disable)
                }
            }
        } else {
            view!!.findViewById<InCallView>(R.id.in_call_view)
                ?.markButton?.setDisableDrawable()
            // The mark button follows the same rule as the freeze button here: clickable only in
            // mode 5 with no controlled user, even though it is drawn as disabled.
            view!!.findViewById<InCallView>(R.id.in_call_view)
                ?.markButton?.isEnabled =
                MiriRenPS.callingState.mControlMode == 5 &&
                        userId.isEmpty()
        }
    }

    /**
     * 刷新 白板按钮 状态
     */
    private fun refreshWhiteBtnState() {
        // Only modes 0 and 2 keep the whiteboard clickable. Mode 2 shows the running drawable, and
        // every other mode disables the button.
        when (MiriRenPS.callingState.mControlMode) {
            0 -> {
                view!!.findViewById<HiAlphaImageButton>(R.id.btn_whiteboard)
                    ?.isEnabled = true
                view!!.findViewById<HiAlphaImageButton>(R.id.btn_whiteboard)
                    ?.setBackgroundResource(R.drawable.icon_whiteboard_enable)
            }

            2 -> {
                view!!.findViewById<HiAlphaImageButton>(R.id.btn_whiteboard)
                    ?.isEnabled = true
                view!!.findViewById<HiAlphaImageButton>(R.id.btn_whiteboard)
                    ?.setBackgroundResource(R.drawable.icon_whiteboard_running)
            }

            else -> {
                view!!.findViewById<HiAlphaImageButton>(R.id.btn_whiteboard)
                    ?.isEnabled = false
                view!!.findViewById<HiAlphaImageButton>(R.id.btn_whiteboard)
                    ?.setBackgroundResource(R.drawable.icon_whiteboard_disable)
            }
        }

    }

    /**
     * 刷新 屏幕共享 状态
     */
    private fun refreshScreenShareBtnState() {
        // Each branch sets the enabled flag, background, title colour and title together, so the
        // button never keeps a stale label from an earlier mode.
        if (MiriRenPS.callingState.mControlMode == 0) {
            view!!.findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)
                ?.isEnabled = true
            view!!.findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)
                ?.setBackgroundResource(R.drawable.icon_screenshare_enable)
            view!!.findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)
                ?.setTvTitleColor(R.color.white_color)
            view!!.findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)
                ?.setTvTitle(R.string.label_start_share)

        } else if (MiriRenPS.callingState.mControlMode == 5) {
            view!!.findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)
                ?.isEnabled = true
            // In mode 5 the button stays clickable in both cases. This flag only chooses between
            // the running look with a stop title and the dimmed look with a start title.
            if (isSelfScreenShareRunning) {
                view!!.findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)
                    ?.setBackgroundResource(R.drawable.icon_screenshare_running)
                view!!.findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)
                    ?.setTvTitleColor(R.color.white_color)
                view!!.findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)
                    ?.setTvTitle(R.string.label_stop_share)

            } else {
                view!!.findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)
                    ?.setBackgroundResource(R.drawable.icon_screenshare_disable)
                view!!.findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)
                    ?.setTvTitleColor(R.color.color_white_trans)
                view!!.findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)
                    ?.setTvTitle(R.string.label_start_share)


            }
        } else {
            view!!.findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)
                ?.isEnabled = false
            view!!.findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)
                ?.setBackgroundResource(R.drawable.icon_screenshare_disable)
            view!!.findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)
                ?.setTvTitleColor(R.color.color_white_trans)
            view!!.findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)
                ?.setTvTitle(R.string.label_start_share)

        }

    }
}
