package com.cysavan.presentation.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import com.miriren.common.utils.XLog
import com.cysavan.easyphotos.EasyPhotos
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.hileiaps.utils.addTo
import com.cysavan.presentation.ui.activity.CallingActivity
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.presentation.ui.widget.dialog.ControlDialog
import com.cysavan.presentation.utils.GlideEngine
import com.cysavan.publiclib.entity.reqresult.CtrlResult
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.image.ImageUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_calling_video.*
import java.io.File

class CallingVideoFragment : BaseLazyFragment() {
    private var isFileTransferInWhiteBoard = false

    private var mCurrentRemoveVideoUserId = ""
    private var callingHandler: CallingHandler? = null
    private val bundle = Bundle()


    @Volatile
    private var exitAnimationFlag: Boolean = false

    @Volatile
    private var enterAnimationFlag: Boolean = false
    private var hideBottomBarFlag = false
    private var controlDialog: ControlDialog? = null

    // 淡出并隐藏消息列表
    private fun readyHideMessageList() {
        // Already-hidden lists are skipped; visibility changes only when the fade ends, so the
        // list stays touchable while fading.
        if (!(log_recycler_view?.visibility == View.INVISIBLE)) {
            XLog.i(TAG, "readyHideMessageList")
            log_recycler_view?.animate()?.alpha(0f)?.setDuration(500)
                ?.setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        log_recycler_view?.clearAnimation()
                        log_recycler_view?.visibility = View.INVISIBLE
                    }
                })
        }
    }

    // 显示异常消息
    private fun showError(error: String) {
        ToastUtils.show(error)
        sendMessage(null, error, 1)
    }

    /***
     * 日志显示
     * @param title String
     * @param message String
     * @param messageType Int
     */
    private fun sendMessage(title: String?, message: String, messageType: Int) {
        callingHandler?.also {
            // 102: send-message code handled by CallingHandler
            val msg = it.obtainMessage(102)
            // The same Bundle instance is cleared and refilled on every call.
            bundle.clear()
            bundle.putString("title", title)
            bundle.putString("message", message)
            bundle.putInt("message_type", messageType)
            msg.data = bundle
            // Queued at the front so the log message is handled ahead of messages already waiting.
            it.sendMessageAtFrontOfQueue(msg)
        }
    }

    /***
     * 发送文件
     * @param filepath String
     */
    private fun sendBoardImageFile(filepath: String) {
        showProgressBar(true)
        // The transfer is marked as whiteboard-originated before the request goes out.
        isFileTransferInWhiteBoard = true
        mViewModel.sendBoardImageFile(filepath)
    }

    fun setSlamImageFile(filepath: String) {
        rl_slam.setImageFile(filepath)
    }

    fun captureView() {

        val imageFilePath: String =
            MiriRenPS.getInstance().sdkFileDir ?: return
        val channelDir = File(imageFilePath)
        if (!channelDir.exists()) {
            channelDir.mkdirs()
        }
        ly_graffiti?.hideToolbar()
        val bitmap =
            ImageUtils.createBitmapFromView(cl_graffiti_layout, true)?:return
        val disposable =
            ImageUtils.observableSaveImage(
                LeiaBoxUtils.getContext(),
                imageFilePath,
                bitmap,
                true
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter {
                    // An empty path means the save failed: an error is shown and the filter stops
                    // the chain, so nothing is sent.
                    if (it.isNotEmpty() && ly_graffiti != null) {
                        ly_graffiti?.updateBackground(bitmap)
                    } else {
                        showError("Failed to write file")
                    }
                    it.isNotEmpty()
                }.map {
                    File(it)
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe({ file ->
                    bitmap.recycle()
                    sendBoardImageFile(file.absolutePath)
                }, { error ->
                    error.printStackTrace()
                    showError("Failed to write file")
                })
        disposable.addTo((requireActivity() as CallingActivity).compositeDisposable)
    }

    private fun autoCaptureLatestBoardImage() {

        val imageFilePath: String =
            MiriRenPS.getInstance().sdkFileDir ?: return
        val channelDir = File(imageFilePath)
        if (!channelDir.exists()) {
            channelDir.mkdirs()
        }
        ly_graffiti?.hideToolbar()
        val bitmap =
            ImageUtils.createBitmapFromView(cl_graffiti_layout, false)?:return
        // The fixed file name means each call overwrites the previous latest-board image; unlike
        // captureView, the result is not sent.
        val disposable = ImageUtils.observableSaveLatestImage(
            LeiaBoxUtils.getContext(),
            imageFilePath,
            "last_exit_save_filename.jpg",
            bitmap,
            true
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .filter {
                if (it.isNotEmpty() && ly_graffiti != null) {
                    ly_graffiti?.updateBackground(bitmap)
                } else {
                    showError("Failed to write file")
                }
                it.isNotEmpty()
            }.map {
                File(it)
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe({ file ->
                bitmap.recycle()
            }, { error ->
                error.printStackTrace()
                showError("Failed to write file")
            })
        disposable.addTo((requireActivity() as CallingActivity).compositeDisposable)
    }

    override fun onDestroy() {
        // Pending delayed animation callbacks are removed before the handler is dropped, so none
        // run against views of a destroyed fragment.
        callingHandler?.removeCallbacksAndMessages(null)
        callingHandler = null
        cleanCallScene()
        if (controlDialog != null && controlDialog!!.isAdded) {
            controlDialog?.cancel()
        }
        controlDialog = null
        super.onDestroy()
    }

    /***
     * clean call scene
     */
    private fun cleanCallScene() {
        ly_graffiti?.apply {
            clearData()
        }
        gridVideoAdapter.removeAllVideoView()
    }

    fun sendImageMessage(code: Int) {
        EasyPhotos.createAlbum(this, false, false, GlideEngine.getInstance())
            .setFileProviderAuthority(LeiaBoxUtils.getContext().packageName + ".hileiaps.fileprovider")
            .setCleanMenu(false)
            .setPuzzleMenu(false)
            .start(code)
    }

    /**
     * 执行出场动画
     * @param mView
     * @param id
     */
    private fun executeExitAnimations(mView: View?, id: Int) {
        val anim = AnimationUtils.loadAnimation(LeiaBoxUtils.getContext(), id)
        mView?.startAnimation(anim)
        exitAnimationFlag = true
        // GONE is applied only after the animation's own duration, so the view does not vanish
        // mid-slide; the flag stays true until then, which blocks showFloatCtrlView.
        callingHandler?.postDelayed({

            mView?.clearAnimation()
            mView?.visibility = View.GONE
            exitAnimationFlag = false

        }, anim.duration)
    }

    /**
     * 执行入场动画
     * @param mView
     * @param id
     */
    private fun executeEnterAnimations(mView: View?, id: Int) {
        val anim = AnimationUtils.loadAnimation(LeiaBoxUtils.getContext(), id)
        mView?.startAnimation(anim)
        enterAnimationFlag = true
        // A tag of true marks the view as meant to stay hidden: it still plays the animation but
        // is not made visible, and it is set to GONE once the animation ends.
        val hide = mView?.tag as Boolean? ?: false
        if (!hide && mView != null)
            mView.visibility = View.VISIBLE
        callingHandler?.postDelayed({
            mView?.clearAnimation() //清除动画
            if (mView != null && (mView.tag as Boolean? ?: false)) {
                mView.visibility = View.GONE
            }
            enterAnimationFlag = false

        }, anim.duration)
    }

    /**
     * 隐藏底部浮动按钮视图
     */
    private fun hideFloatCtrlView() {
        XLog.i(TAG, "hideFloatCtrlView %s", enterAnimationFlag)
        //已经处于会议页面
        in_call_view?.rightControlView?.takeIf{
            //没有mini模式下
            !(in_call_view?.rightControlView?.visibility == View.GONE) &&
                    //底部控制栏没有被隐藏
                    hideBottomBarFlag}?.also {
            // No hide is started while an enter animation is running, so enter and exit animations
            // never overlap on the same views.
            if (!enterAnimationFlag) {
                tv_restore_screen?.visibility = View.GONE
                // Animating is skipped when the fragment is not resumed or the panel is not
                // VISIBLE; the views are then hidden at once and the exit flag is cleared
                // directly.
                if ((in_call_view?.rightControlView?.visibility == View.VISIBLE) && isResumed()) {

                    executeExitAnimations(recycler_view, R.anim.slide_bottom_fade_out)
                    executeExitAnimations(fl_incall_actionbar, R.anim.slide_bottom_fade_out)
                    in_call_view?.rightControlView?.apply {
                        executeExitAnimations(this, R.anim.slide_right_fade_out)
                    }
                } else {
                    recycler_view?.visibility = View.GONE
                    in_call_view?.rightControlView?.visibility = View.GONE
                    fl_incall_actionbar?.visibility = View.GONE
                    exitAnimationFlag = false
                }
            }
        }
    }

    /**
     * 显示底部浮动按钮视图
     */
    private fun showFloatCtrlView() {
        // The auto-hide timer restarts only when no exit animation is running and at least one
        // video item exists.
        if (!exitAnimationFlag && gridVideoAdapter.itemCount > 0) {
            startAutoHideCtrlView()
        }
        XLog.i(TAG, "showFloatCtrlView %s", exitAnimationFlag)
        in_call_view?.rightControlView?.apply {
            //按钮全部显示出来了,就禁止操作
            if (this.visibility == View.VISIBLE) return
            //没有在退出动画中
            if (!exitAnimationFlag) {
                // Same split as hiding: animate only when resumed and the panel is fully GONE; any
                // other state jumps straight to VISIBLE.
                if (this.visibility == View.GONE && isResumed()) {
                    executeEnterAnimations(recycler_view, R.anim.slide_top_fade_in)
                    executeEnterAnimations(fl_incall_actionbar, R.anim.slide_bottom_fade_in)
                    executeEnterAnimations(this, R.anim.slide_right_fade_in)
                } else {
                    recycler_view?.visibility = View.VISIBLE
                    fl_incall_actionbar?.visibility = View.VISIBLE
                    this.visibility = View.VISIBLE
                    enterAnimationFlag = false
                }
            }
        }
    }

    private fun responseExitSlamMode() {
        // 0: no control mode
        MiriRenPS.getCallingState().mControlMode = 0
        exitSlamMode(true)
        resetHideMessageListTimer()

        // Fullscreen is readjusted only when a removed-video user id has been recorded.
        if (mCurrentRemoveVideoUserId.isNotEmpty()) {
            adjustFullscreenState(mCurrentRemoveVideoUserId)
        }
    }

    private fun responseEnterSlamMode(
        ctrlResult: CtrlResult<String>,
        newMode: Boolean = false
    ) {

        // With no controlled user id there is nothing to enter, so the progress bar and message
        // timer are left untouched.
        if (ctrlResult.btCtrlId.isEmpty())
            return
        DebugUtils.logI("responseEnterSlamMode beCtrlId:" + ctrlResult.btCtrlId, 1)
        DebugUtils.logI(
            "responseEnterSlamMode selfUserId:" + MiriRenPS.getConferenceConfig().selfUserId,
            1
        )

        showProgressBar(false)
        stopHideMessageListTimer()
        enterFullScreen(ctrlResult.btCtrlId)
        if (newMode) {
            // In new mode the first flag is true only when the controlled user is this client.
            enterSlamMode(
                ctrlResult.btCtrlId == MiriRenPS.getConferenceConfig().selfUserId,
                true,
                ctrlResult.isMyself
            )
        } else {
            enterSlamMode(false, false, ctrlResult.isMyself)
        }

        initSlamView(ctrlResult)
    }

    private fun initSlamView(ctrlResult: CtrlResult<String>) {
        val myIndex = mViewModel.getMyIndexInChannel()
        rl_slam.setColorIndex(myIndex)
        rl_slam.setControllingParty(ctrlResult.isMyself)
        rl_slam.setBeCtrlUserId(beCtrlId)
    }

    // 控制模式: 1 冻结, 2 白板, 3 标注, 4 slam
    private fun transferHost() {
        // Modes 1 and 2 both hand control of the graffiti layer; mode 0 or any other value changes
        // nothing.
        when (MiriRenPS.getCallingState().mControlMode) {
            1 -> {
                ly_graffiti.setControllingParty(true)
            }

            2 -> {
                ly_graffiti.setControllingParty(true)
            }

            3 -> {
                rl_pointer.setControllingParty(true)
            }

            4 -> {
                rl_slam.setControllingParty(true)
            }
        }
    }

    private fun processFullScreenChange() {
        // With an active control mode, the mode is exited without its usual follow-up; only with
        // no mode are the option buttons refreshed here.
        if (MiriRenPS.getCallingState().mControlMode != 0) {
            when (MiriRenPS.getCallingState().mControlMode) {
                1 -> {
                    exitFreezeMode(false)
                }

                2 -> {
                    exitWhiteboardMode(false)
                }

                3 -> {
                    exitMarkMode(false)
                }

                4 -> {
                    exitSlamMode(false)
                }
            }
        } else {
            refreshOptionBtnState()
        }
    }

    private fun reOrderUserList() {
        // Sort priority: thumbs-up first, then favorite == 1, then host, then self; ties return 0,
        // and sortedWith is stable, so tied users keep their current relative order.
        val sortedList = audioUserAdapter.mAudioUserList.sortedWith { p0, p1 ->
            if (p0.isThumbsUp && !p1.isThumbsUp) {
                -1
            } else if (!p0.isThumbsUp && p1.isThumbsUp) {
                1
            } else {
                val p0IsFavorite = p0.favorite == 1
                val p1IsFavorite = p1.favorite == 1
                if (p0IsFavorite && !p1IsFavorite) {
                    -1
                } else if (!p0IsFavorite && p1IsFavorite) {
                    1
                } else {
                    if (p0.isHost && !p1.isHost) {
                        -1
                    } else if (!p0.isHost && p1.isHost) {
                        1
                    } else {
                        if (p0.isSelf && !p1.isSelf) {
                            -1
                        } else if (!p0.isSelf && p1.isSelf) {
                            1
                        } else {
                            0
                        }
                    }
                }
            }
        }
        audioUserAdapter.mAudioUserList.clear()
        audioUserAdapter.mAudioUserList.addAll(sortedList)
        // Rebuilds mAudioPSCallList in the new user order; a member with no matching userID is
        // dropped, and one user matching several members keeps them all.
        val list = sortedList.flatMap { user ->
            audioUserAdapter.mAudioPSCallList.filter { member ->
                user.userID == member.leiaID
            }
        }
        audioUserAdapter.mAudioPSCallList.clear()
        audioUserAdapter.mAudioPSCallList.addAll(list)
        audioUserAdapter.notifyDataSetChanged()
        // The end mask is shown only for three or more call members; two or fewer hide it.
        if (audioUserAdapter.mAudioPSCallList.size > 2) {
            bg_end_mask.visibility = View.VISIBLE
        } else
            bg_end_mask.visibility = View.GONE
    }
}
