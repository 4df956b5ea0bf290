package com.cysavan.presentation.ui.fragment

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.mediaengine.MediaViewHolder
import com.cysavan.mediaengine.entity.MediaView
import com.cysavan.presentation.listener.RecyclerViewMultiClickListener
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.activity.CallingActivity
import com.cysavan.presentation.ui.adapter.HorizontalLayoutManager
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.presentation.ui.widget.HiAlphaImageTextButton
import com.cysavan.presentation.ui.widget.MyItemAnimator
import com.cysavan.presentation.ui.widget.call.InCallView
import com.cysavan.presentation.ui.widget.media.GraffitiLayout
import com.cysavan.presentation.ui.widget.recyclerviewhelper.LinearSpaceItemDecoration
import com.cysavan.presentation.utils.SurfaceViewGestureHelper
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.utils.DensityUtil
import com.cysavan.publiclib.widget.interpolator.FastOutLinearInInterpolator
import com.cysavan.publiclib.widget.interpolator.FastOutSlowInInterpolator

class CallingVideoFragment : BaseLazyFragment() {
    /**
     * Resting X offset of incall_workspace; both workbench animations start or end here.
     */
    private var curTranslationX: Float = 0f
    private var isAnimating = false
    private var isFullscreenMode = false
    /**
     * True only while the video grid has at least one tile.
     */
    private var hideBottomBarFlag = false
    /**
     * Overrides nothing, so avatar taps get the default SimpleOnItemClickListener behaviour.
     */
    private val mAvatarClickListener: RecyclerViewMultiClickListener.SimpleOnItemClickListener =
            object : RecyclerViewMultiClickListener.SimpleOnItemClickListener() {
            }

    private fun enterWhiteboardMode() {
        XLog.i(TAG, "enterWhiteboardMode")
        (requireActivity() as CallingActivity).setViewPagerCurrentItem(0)
        // 2: 白板控制模式
        MiriRenPS.callingState.mControlMode = 2
        requireView().findViewById<ConstraintLayout>(R.id.cl_graffiti_layout).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.cl_graffiti_layout).setBackgroundColor(ActivityCompat.getColor(requireActivity(), R.color.white_board_bg))
        isFullscreenMode = true
        toggleFloatCtrlView(true)
        enableWhiteboardRunning()
    }

    /**
     * isExit true saves the latest board image and refreshes the option buttons; false keeps the
     * buttons in whiteboard-running state.
     */
    private fun exitWhiteboardMode(isExit: Boolean) {
        XLog.i(TAG, "exitWhiteboardMode isExit=%s", isExit)
        isFullscreenMode = false
        toggleFloatCtrlView(false)
        if (isExit) {
            autoCaptureLatestBoardImage()
            refreshOptionBtnState()
        } else {
            enableWhiteboardRunning()
        }
        // The graffiti layout is hidden last, after the capture or button update above.
        requireView().findViewById<ConstraintLayout>(R.id.cl_graffiti_layout).visibility = View.GONE
    }

    private fun enableWhiteboardRunning() {
        requireView().findViewById<InCallView>(R.id.in_call_view).slamButton?.setDisableDrawable()
        requireView().findViewById<InCallView>(R.id.in_call_view).markButton?.setDisableDrawable()
        requireView().findViewById<InCallView>(R.id.in_call_view).freezeButton?.setDisableDrawable()
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare).setBackgroundResource(R.drawable.icon_screenshare_disable)
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_whiteboard).setBackgroundResource(R.drawable.icon_whiteboard_running)
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_whiteboard).alpha = 1.0f
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_whiteboard).isEnabled = true
        // Screen share stays disabled while the whiteboard runs, but the whiteboard button stays
        // enabled.
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare).isEnabled = false
    }

    /**
     * 加载最新一帧截屏
     */
    private fun loadLatestBoardBitmap(imageUrl: Uri) {
        // All graffiti is cleared first, so marks made on the previous frame are not drawn over
        // the new one.
        requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti).onRemoveAll()
        // Memory and disk caching are both off, so every call loads the current frame even when
        // the URI is the same as last time.
        HiGlideApp.with(this).load(imageUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(requireView().findViewById<ImageView>(R.id.img_receive))
    }

    /**
     * 会议workbench界面进入动画
     */
    private fun workbenchEnterAnimation() {
        // A call made while an animation is running is dropped.
        if (isAnimating) {
            return
        }
        // Both containers are made visible before the slide starts; exit hides rl_workspace only
        // once its animation ends.
        requireView().findViewById<LinearLayout>(R.id.rl_workspace).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.incall_workspace).visibility = View.VISIBLE
        // Slides in from 500 px to the right of the resting offset; with curTranslationX = 0 it
        // runs from 500 to 0 over 500 ms.
        val translationXDefault2Li = ObjectAnimator.ofFloat(requireView().findViewById<ConstraintLayout>(R.id.incall_workspace), "translationX", curTranslationX + 500, curTranslationX)
        // Y goes from 0 to 0, so it stays fixed during the slide.
        val translationYDefault2Li = ObjectAnimator.ofFloat(requireView().findViewById<ConstraintLayout>(R.id.incall_workspace), "translationY", 0f, 0f)
        val animatorSet = AnimatorSet()
        animatorSet.setTarget(requireView().findViewById<ConstraintLayout>(R.id.incall_workspace))
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
                isAnimating = false
            }

            override fun onAnimationStart(animation: Animator) {
                isAnimating = true
            }

            override fun onAnimationEnd(animation: Animator) {
                isAnimating = false
            }
        })
        animatorSet.duration = 500
        animatorSet.interpolator = FastOutSlowInInterpolator()
        animatorSet.playTogether(translationXDefault2Li, translationYDefault2Li)
        animatorSet.start()
    }

    /**
     * 会议workbench界面退出动画
     */
    private fun workbenchExitAnimation() {
        // Same guard as the enter animation, so enter and exit never run at the same time on
        // incall_workspace.
        if (isAnimating) {
            return
        }
        val translationXLi2Default = ObjectAnimator.ofFloat(requireView().findViewById<ConstraintLayout>(R.id.incall_workspace), "translationX", curTranslationX, curTranslationX + 500)
        val translationYLi2Default = ObjectAnimator.ofFloat(requireView().findViewById<ConstraintLayout>(R.id.incall_workspace), "translationY", 0f, 0f)
        val animatorSet = AnimatorSet()
        animatorSet.setTarget(requireView().findViewById<ConstraintLayout>(R.id.incall_workspace))
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
                isAnimating = false
            }

            override fun onAnimationStart(animation: Animator) {
                isAnimating = true
            }

            override fun onAnimationEnd(animation: Animator) {
                // The fragment view may already be destroyed when the exit animation ends, so the
                // nullable view is used here instead of requireView(), which would throw.
                view?.findViewById<LinearLayout>(R.id.rl_workspace)?.visibility = View.GONE
                isAnimating = false
            }
        })
        animatorSet.duration = 500
        animatorSet.interpolator = FastOutLinearInInterpolator()
        animatorSet.playTogether(translationXLi2Default, translationYLi2Default)
        animatorSet.start()
    }

    /**
     * 图库上传文件
     */
    private fun chooseFromAlbumToUpload() {
        XLog.i(TAG, "chooseFromAlbum: ")
        Navigator.navigateToFilePicker(requireActivity())
    }

    /**
     * 全屏中的视频或唯一视频的用户ID, 否则为空
     */
    private fun getBeCtrlId(): String {
        // Stays empty unless a video is in fullscreen or the grid holds exactly one video.
        var beCtrlId = ""
        if (MediaViewHolder.getInstance().isInFullScreen) {
            beCtrlId = MediaViewHolder.getInstance().fullScreenId
        } else if (gridVideoAdapter.getUserInfoList().size == 1) {
            beCtrlId = gridVideoAdapter.getUserInfoList()[0].userID
        }
        DebugUtils.logI("getBeCtrlId isInFullScreen:" + MediaViewHolder.getInstance().isInFullScreen, 1)
        DebugUtils.logI("getBeCtrlId beCtrlId:" + beCtrlId, 1)
        DebugUtils.logI("getBeCtrlId videoSize:" + gridVideoAdapter.getUserInfoList().size, 1)
        return beCtrlId
    }

    /**
     * 初始化水平和视频滚动视图
     */
    private fun initAvatarRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = MyItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = HorizontalLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(LinearSpaceItemDecoration(0, DensityUtil.dp2px(requireContext(), 16f), DensityUtil.dp2px(requireContext(), 16f), 0))
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addOnItemTouchListener(RecyclerViewMultiClickListener(requireActivity(), requireView().findViewById<RecyclerView>(R.id.recycler_view), mAvatarClickListener))
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = audioUserAdapter
        requireView().findViewById<RecyclerView>(R.id.recycler_video).layoutManager = gridVideoAdapter.gridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler_video).adapter = gridVideoAdapter
        // Video tiles get no item animations.
        requireView().findViewById<RecyclerView>(R.id.recycler_video).itemAnimator = null
        requireView().findViewById<RecyclerView>(R.id.recycler_video).setItemViewCacheSize(-1)
    }

    /**
     * 添加一个视频View 添加成功后自动刷新视图
     */
    private fun addVideoView(userStateInfo: EntityOuterClass.Entity.ChannelUserStateInfo): Boolean {
        XLog.i(TAG, "addVideoView userId: %s", userStateInfo.userID)
        // A user ID already in the grid returns at once, so no second tile is created and the
        // layout refresh below is skipped.
        if (gridVideoAdapter.getUserInfoList().any { it.userID == userStateInfo.userID }) {
            // 已存在控件, 不处理
            return true
        }
        // Returns false without adding anything when there is no media view or the engine reports
        // not being in a channel.
        if (MediaViewHolder.getInstance().mediaView == null || !MediaEngineHolder.getInstance().isInChannel("")) {
            return false
        }
        val view: MediaView? = MediaViewHolder.getInstance().mediaView.addVideoView(userStateInfo.userID)
        if (view != null) {
            setSurfaceViewEvent(userStateInfo.userID, view, false)
            view.parentView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            // A View can have only one parent, so the old container is emptied before the grid
            // adopts this view; this removes every child of that container, not just this one.
            if (view.parentView.parent != null) {
                (view.parentView.parent as ViewGroup).removeAllViews()
            }
            // The tile is added only when the user is found in mTotalCallList; otherwise the
            // created view is not placed in the grid.
            val entity = MiriRenPS.conferenceConfig.mTotalCallList.firstOrNull { it.leiaID == userStateInfo.userID }
            if (entity != null) {
                gridVideoAdapter.addVideoView(view.parentView, userStateInfo, entity)
                setRemoteVideoStreamType()
            }
        }

        // Fullscreen state is processed before the item count is checked below.
        processFullScreenChange()
        if (gridVideoAdapter.itemCount > 0) {
            hideBottomBarFlag = true
            requireView().findViewById<ConstraintLayout>(R.id.cl_bg).setBackgroundResource(R.drawable.bg_incall_gridvideo)
            startAutoHideCtrlView()
            // With more than one tile and nothing in fullscreen, the restore hint is hidden and
            // every tile's gesture helper is reset.
            if (gridVideoAdapter.itemCount != 1 && !MediaViewHolder.getInstance().isInFullScreen) {
                requireView().findViewById<TextView>(R.id.tv_restore_screen).visibility = View.GONE
                for (item in gridVideoAdapter.data) {
                    val tag = item.videoView.tag
                    if (tag is SurfaceViewGestureHelper) {
                        tag.reset()
                    }
                }
            }
        } else {
            // With no video tiles, the controls are shown and not auto-hidden.
            hideBottomBarFlag = false
            showFloatCtrlView()
            requireView().findViewById<ConstraintLayout>(R.id.cl_bg).setBackgroundResource(R.drawable.bg_incall_empty)
        }
        setRemoteVideoStreamType()
        return false
    }

}
