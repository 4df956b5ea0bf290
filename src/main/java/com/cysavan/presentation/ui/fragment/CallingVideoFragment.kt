/*
 * Runs the in-call video screen. It picks a phone or tablet layout from the screen's aspect ratio,
 * keeps a grid of video tiles and a strip of avatars in step with the channel user states passed
 * in by the host, and moves between the normal grid, a single full-screen video and the
 * cooperation modes: whiteboard, freeze, mark, SLAM and screen sharing. Control results enter
 * through processCtrlLiveData. It writes the shared MiriRenPS.callingState.mControlMode, shows or
 * hides the matching overlay, and then calls the refresh*BtnState methods, which read that same
 * mode to set each toolbar button. A main-looper CallingHandler, held through a weak reference,
 * serialises log-list lines, volume levels, tap counting and the fade timers, and a second Handler
 * hides the floating controls after five seconds. Most methods look up views through requireView()
 * or view!!, so they may only run while the fragment's view exists.
 */
package com.cysavan.presentation.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.isVisible
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.cysavan.easyphotos.EasyPhotos
import com.cysavan.easyphotos.models.album.entity.Photo
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.core.ErrorEventManager
import com.cysavan.hileiaps.manager.core.FREEZE_MODE
import com.cysavan.hileiaps.manager.core.MARK_MODE
import com.cysavan.hileiaps.manager.core.NORMAL_MODE
import com.cysavan.hileiaps.manager.core.SCREENSHARING_MODE
import com.cysavan.hileiaps.manager.core.SLAM_MODE
import com.cysavan.hileiaps.manager.core.WHITEBOARD_MODE
import com.cysavan.hileiaps.manager.data.SendFileEntity
import com.cysavan.hileiaps.manager.event.UIEventManager
import com.cysavan.hileiaps.net.model.AvatarEntity
import com.cysavan.hileiaps.net.model.MeetingTagEntity
import com.cysavan.hileiaps.net.model.MemberRes
import com.cysavan.hileiaps.net.model.TagEntity
import com.cysavan.hileiaps.net.model.TargetEntity
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.hileiaps.utils.ExtUtils
import com.cysavan.hileiaps.utils.addTo
import com.cysavan.mediaengine.api.AbstractMediaEngine
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.mediaengine.MediaViewHolder
import com.cysavan.mediaengine.engines.CameraPlugin
import com.cysavan.mediaengine.entity.MediaAudioVolumeInfo
import com.cysavan.mediaengine.entity.MediaView
import com.cysavan.miriren.R
import com.cysavan.presentation.Constants
import com.cysavan.presentation.listener.RecyclerViewMultiClickListener
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.service.CallingDataManager
import com.cysavan.presentation.ui.activity.CallingActivity
import com.cysavan.presentation.ui.adapter.AudioUserAdapter
import com.cysavan.presentation.ui.adapter.DevicesListAdapter
import com.cysavan.presentation.ui.adapter.GridVideoAdapter
import com.cysavan.presentation.ui.adapter.HorizontalLayoutManager
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.presentation.ui.viewmodel.InCallViewModel
import com.cysavan.presentation.ui.viewmodel.checkValidAsset
import com.cysavan.presentation.ui.viewmodel.createAndSaveScene
import com.cysavan.presentation.ui.viewmodel.switchSlam
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.presentation.ui.widget.HiAlphaImageTextButton
import com.cysavan.presentation.ui.widget.MyItemAnimator
import com.cysavan.presentation.ui.widget.call.CallImageButton
import com.cysavan.presentation.ui.widget.call.InCallView
import com.cysavan.presentation.ui.widget.dialog.ControlDialog
import com.cysavan.presentation.ui.widget.media.GraffitiLayout
import com.cysavan.presentation.ui.widget.media.PointerLayout
import com.cysavan.presentation.ui.widget.media.SlamLayout
import com.cysavan.presentation.ui.widget.recyclerviewhelper.LinearSpaceItemDecoration
import com.cysavan.presentation.ui.widget.recyclerviewhelper.VerticalLayoutManager
import com.cysavan.presentation.utils.GlideEngine
import com.cysavan.presentation.utils.SurfaceViewGestureHelper
import com.cysavan.publiclib.entity.FileErrorType
import com.cysavan.publiclib.entity.SlamAssetEntity
import com.cysavan.publiclib.entity.media.ActionResult
import com.cysavan.publiclib.entity.reqresult.CtrlResult
import com.cysavan.publiclib.event.CysavanEvent
import com.cysavan.publiclib.event.entity.PictureSaveEvent
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.urlmanager.RetrofitUrlManager
import com.cysavan.publiclib.utils.DensityUtil
import com.cysavan.publiclib.utils.FileUtil
import com.cysavan.publiclib.utils.FileUtils
import com.cysavan.publiclib.utils.GsonUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.Luban
import com.cysavan.publiclib.utils.OnMultiClickListener
import com.cysavan.publiclib.utils.ScreenUtils
import com.cysavan.publiclib.utils.SoundPlayUtil
import com.cysavan.publiclib.utils.SpKeyUtil
import com.cysavan.publiclib.utils.TimeUtils
import com.cysavan.publiclib.utils.image.ImageUtils
import com.cysavan.publiclib.widget.LoggerRecyclerView
import com.cysavan.publiclib.widget.interpolator.FastOutLinearInInterpolator
import com.cysavan.publiclib.widget.interpolator.FastOutSlowInInterpolator
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ChannelMsgInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ChannelUserData
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ChannelUserStateInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.CooperationType
import com.miriren.common.entity.proto.Enums
import com.miriren.common.entity.proto.Sync
import com.miriren.common.entity.proto.Sync.CSync.DrawDataArrayNotify
import com.miriren.common.entity.proto.Sync.CSync.DrawDataWebNotify
import com.miriren.common.entity.proto.Sync.CSync.SlamMarkNotify
import com.miriren.common.entity.proto.Sync.CSync.SyncMarkNotify
import com.miriren.common.manager.CallSession
import com.miriren.common.utils.XLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileNotFoundException
import java.lang.ref.WeakReference
import kotlin.LazyThreadSafetyMode
import kotlinx.android.synthetic.main.fragment_calling_video.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext


/**
 * Keeps per-screen state (full-screen and animation flags, the last active control result) next to
 * the global MiriRenPS.callingState. The two must agree, because the button refreshes read the
 * global mode while the overlays are shown and hidden from the local calls made here.
 */
open class CallingVideoFragment : BaseLazyFragment(false) {
    // ---- from CallingVideoFragment.kt

    override var TAG: String = "CallingVideoFragment"

    companion object {
        /**
         * Takes no arguments. All call data is read from MiriRenPS and the hosting activity's view
         * model, not from a Bundle.
         */
        fun newInstance() = CallingVideoFragment()
    

        /**
         * The message code posted by resetHideMessageListTimer and handled by CallingHandler,
         * which fades out the message list when it fires.
         */
        private const val RESET_HIDE_CTRL_VIEW = 103
    
    }
    /**
     * Only leaves full-screen. It returns Unit, so the caller cannot tell whether the press
     * changed anything.
     */
    fun onBackPressed() {
        val gridSize = gridVideoAdapter.getUserInfoList().size
        // With zero or one tile, full-screen is never entered (enterFullScreen refuses), so there
        // is nothing to leave.
        if (gridSize <=1) return
        if (MediaViewHolder.getInstance().isInFullScreen()) {
            exitFullScreen()
        }
    }
    /**
     * Borrowed from the hosting CallingActivity rather than created here, so the fragment and the
     * activity share one view model. The cast throws if another activity hosts this fragment, and
     * the first access must come after attach.
     */
    internal val mViewModel: InCallViewModel by lazy {
        (requireActivity() as CallingActivity).mViewModel
    }

    /**
     * NONE skips locking on first creation. The view callbacks and CallingHandler that touch this
     * adapter all run on the main looper.
     */
    private val audioUserAdapter: AudioUserAdapter by lazy(LazyThreadSafetyMode.NONE) { AudioUserAdapter() }

    /**
     * getLayoutId writes this adapter's static mScreenWidth and mScreenHeight, which set the 16:9
     * tile size.
     */
    internal val gridVideoAdapter: GridVideoAdapter by lazy(LazyThreadSafetyMode.NONE) { GridVideoAdapter(LeiaBoxUtils.getContext()) }

    /**
     * Set when a board image upload starts and cleared when the sent image is placed on the board.
     * While it is true, progressChanged keeps the progress bar shown.
     */
    private var isFileTransferInWhiteBoard = false
    /**
     * Set true on entering freeze, whiteboard, mark or SLAM, and false again when their overlays
     * close.
     */
    private var isFullscreenMode = false

    /**
     * 当前模式控制结果
     */
    private var mCurModeCtrlResult: CtrlResult<String>? = null

    /**
     * Local record of the remote flashlight state. Each RCFlashLight click flips it and sends the
     * new value to the remote user.
     */
    private var isRemoteControlFlashlight = false

    /**
     * Counts ACTION_DOWN events on the video grid. CallingHandler reads it and resets it to zero
     * when the delayed CLICK_COUNT message fires.
     */
    private var clickCount = 0

    /**
     * Resting X offset of the workbench panel, read once in initView. The enter and exit
     * animations slide between this value and this value plus 500 px.
     */
    private var curTranslationX: Float = 0f

    /**
     * True while a workbench slide is running. Both slide methods return early while it is set, so
     * a second tap cannot start a competing AnimatorSet on the same panel.
     */
    private var isAnimating = false

    // 模式控制的时候移除视图的userId
    private var mCurrentRemoveVideoUserId: String = ""

    // 自身主讲人展示
    private var isSelfScreenShareRunning = false

    /**
     * A Handler built without a looper uses the looper of the thread that constructs the fragment.
     * It only carries the five-second auto-hide runnable.
     */
    private var mHandler: Handler = Handler()
    /**
     * Created in initView and set to null in onDestroy. Every use goes through ?., so posts made
     * before initView or after onDestroy are dropped.
     */
    private var callingHandler: CallingHandler? = null

    /**
     * 操作停用看板列表对象
     */
    private var recyclerDevices: RecyclerView? = null

    /**
     * 停用看板列表布局
     */
    private var lyDevices: View? = null

    /**
     * 关闭停用看板图标
     */
    private var imgDevicesClose: ImageView? = null

    /**
     * 停用看板列表数据
     */
    private var devicesAdapter: DevicesListAdapter? = null

    /**
     * 悬浮窗按钮隐藏逻辑
     */
    private val mHideFloatCtrlViewRunnable = Runnable { hideFloatCtrlView() }

    // 退出全屏转场动画标志
    @Volatile
    private var exitAnimationFlag = false

    /**
     * True while an enter animation's delayed cleanup is pending. hideFloatCtrlView does nothing
     * while it is set, so the controls are not hidden halfway through coming in.
     */
    @Volatile
    private var enterAnimationFlag = false

    /**
     * True whenever the grid has at least one tile. hideFloatCtrlView only hides the controls when
     * this is set, so with no video the controls stay on screen.
     */
    private var hideBottomBarFlag = false
    /**
     * setRemoteVideoStreamType changes stream types only when this is true.
     */
    private var isOpenLowAndHigh: Boolean = false //开启高低画质
    /**
     * Cancelled in onDestroy only if it is currently added, then cleared.
     */
    private var controlDialog: ControlDialog? = null

    /**
     * Avatar taps are detected through RecyclerViewMultiClickListener but have no effect, because
     * no callback is overridden.
     */
    private val mAvatarClickListener = object : RecyclerViewMultiClickListener.SimpleOnItemClickListener() {}

    private val mRemoteControlDialogListener = ControlDialog.OnClickListener { controlType, channelInfo ->
        onRemoteControlItemClick(controlType, channelInfo)
    }

    /**
     * Picks the layout from the aspect ratio and, as a side effect, fixes the static tile size
     * GridVideoAdapter uses for every tile.
     */
    override fun getLayoutId(): Int {
        // 宽取长边，高取短边
        val screenSize = ScreenUtils.getScreenSize(LeiaBoxUtils.getContext())
        // Puts the longer side in length and the shorter in width, so the result does not depend
        // on the current orientation.
        val (length, width) = if (screenSize[0] > screenSize[1]) screenSize[0] to screenSize[1]
        else screenSize[1] to screenSize[0]
        XLog.i(TAG,"screen width-%d , height-%d",length,width)
        // length*9 < width*16 compares length/width with 16/9 without dividing. A 2000x1200 screen
        // gives 18000 < 19200, so it takes the tablet layout with 2000x1125 tiles. A 2400x1080
        // screen gives 21600 ≥ 17280, so it takes the other layout with tiles 1080 high and 1920
        // wide.
        return if (length * 9 < width * 16) {
            // 宽高比 < 16/9  平板 资源值9/16
            GridVideoAdapter.mScreenWidth = length.toInt()
            GridVideoAdapter.mScreenHeight =
                (GridVideoAdapter.mScreenWidth * 9.0f / 16).toInt()
            R.layout.fragment_incall_video_tablet
        } else {
            // 其他 资源值16/9
            GridVideoAdapter.mScreenHeight = width
            GridVideoAdapter.mScreenWidth =
                (GridVideoAdapter.mScreenHeight * 16.0f / 9).toInt()
            R.layout.fragment_incall_video
        }
    }

    /**
     * Each feature button is shown only when its MiriRenPS flag or config allows it. Buttons
     * missing from the chosen layout are skipped.
     */
    override fun initView() {
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_reverse_flashlight).visibility =
            if (SettingShared.isEnableFlashLight(LeiaBoxUtils.getContext())) View.VISIBLE else View.GONE
        // The hasFlag arguments used here (4, 8, 16, 2, 32) are distinct single bits, so each
        // button is gated by its own bit of the MiriRenPS flags. The workbench and screen-share
        // buttons follow config fields instead.
        requireView().findViewById<InCallView>(R.id.in_call_view)?.slamButton?.visibility =
            if (MiriRenPS.instance.hasFlag(4)) View.VISIBLE else View.GONE
        requireView().findViewById<InCallView>(R.id.in_call_view)?.markButton?.visibility =
            if (MiriRenPS.instance.hasFlag(8)) View.VISIBLE else View.GONE
        requireView().findViewById<InCallView>(R.id.in_call_view)?.freezeButton?.visibility =
            if (MiriRenPS.instance.hasFlag(16)) View.VISIBLE else View.GONE
        requireView().findViewById<InCallView>(R.id.in_call_view)?.floatWindowsButton?.visibility =
            if (MiriRenPS.instance.hasFlag(2)) View.VISIBLE else View.GONE
        requireView().findViewById<InCallView>(R.id.in_call_view)?.workbenchButton?.visibility =
            if (!MiriRenPS.externalConfig.hideWorkbench) View.VISIBLE else View.GONE
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_whiteboard)?.visibility =
            if (MiriRenPS.instance.hasFlag(32)) View.VISIBLE else View.GONE
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)?.visibility =
            if (MiriRenPS.sdkConfig.needScreenShare) View.VISIBLE else View.GONE
        // Read before any slide runs, so both workbench animations share a fixed base. It is 0
        // when the panel is absent.
        curTranslationX = requireView().findViewById<ConstraintLayout>(R.id.incall_workspace)?.translationX?:0f
        // The handler exists only from here on. sendMessage, the message-list timer and the
        // animation cleanups do nothing if they are reached before initView.
        callingHandler = CallingHandler(this)
    }

    /**
     * Run from initData while callType is 1. It greys out every cooperation button, and
     * initTalkingMenuBtnState turns them back on.
     */
    private fun initCallingMenuBtnState(){
        requireView().findViewById<InCallView>(R.id.in_call_view)?.slamButton?.setDisableDrawable()//按钮不可用
        requireView().findViewById<InCallView>(R.id.in_call_view)?.markButton?.setDisableDrawable() //按钮不可用
        requireView().findViewById<InCallView>(R.id.in_call_view)?.freezeButton?.setDisableDrawable() //按钮不可用
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_whiteboard)?.setEnabled(false) //按钮不可用
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)?.setEnabled(false) //按钮不可用
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_whiteboard)?.setBackgroundResource(R.drawable.icon_whiteboard_disable) //按钮不可用
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)?.setBackgroundResource(R.drawable.icon_screenshare_disable) //按钮不可用
    }

    /**
     * Public so the host can re-enable the toolbar later. SLAM, mark and freeze go through their
     * refresh methods, so they match the current mode and full-screen user. Whiteboard and screen
     * sharing are simply enabled.
     */
    fun initTalkingMenuBtnState(){
        refreshSlamBtnState()
        refreshMarkBtnState()
        refreshFreezeBtnState()
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_whiteboard)?.setEnabled(true) //按钮可用
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)?.setEnabled(true) //按钮可用
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_whiteboard)?.setBackgroundResource(R.drawable.icon_whiteboard_enable) //按钮可用
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)?.setBackgroundResource(R.drawable.icon_screenshare_enable) //按钮可用
    }

    /**
     * Sets up the avatar strip, the video grid and the log list, and decides whether mute-all is
     * shown. Tiles and avatars can only be added after initAvatarRecyclerView has attached the
     * adapters.
     */
    override fun initData() {
        // 全员禁声
        if (MiriRenPS.sdkConfig.currentInfo.no == MiriRenPS.conferenceConfig.currentConference.creater
            && MiriRenPS.instance.hasFlag(128)){
            // Shown only to the conference creator with flag 128. It is never hidden here, so in
            // every other case the layout's default visibility applies.
            requireView().findViewById<HiAlphaImageButton>(R.id.btn_mute_all).visibility = View.VISIBLE
        }
        initAvatarRecyclerView()
        // Also starts the ten-second fade timer for the log list, which only works if
        // callingHandler already exists.
        initMessageList()
        // 初始化禁用按钮
        if (MiriRenPS.callingState.callType == 1) {
            initCallingMenuBtnState()
        }
    }

    /**
     * Adds a tile only for a user in session state 4 with video open. Unlike updateVideoView it
     * never removes or pauses anything.
     */
    fun loadChannelVideoView(userStateInfo: EntityOuterClass.Entity.ChannelUserStateInfo) {
        XLog.i(TAG,"loadChannelVideoView")
        if (userStateInfo.sessionState != 4) return
        if (userStateInfo.isVideoOpen) {
            addVideoView(userStateInfo)
        }
    }

    /**
     * 重新加载会话中的频道用户头像
     */
    private fun reloadChannelUser() {
        // Returns without change when the engine has no session for the view model's id, so the
        // avatars stay as they were.
        val callSession: CallSession =
            LeiaBoxEngine.getInstance().callManager().getSessionById(mViewModel.getSessionId()) ?: return
        val atedIdList=MiriRenPS.conferenceConfig.mTotalCallList
        // Rebuilds every avatar from the session's channel user data, matched against the full
        // member list.
        audioUserAdapter.addAllAvatar(callSession.channelUserData,atedIdList)
    }

    /**
     * Registers the toolbar clicks and the three overlay listeners. Each overlay reports user
     * actions back here, and they are forwarded to the view model.
     */
    override fun initListener() {
        registerOnClickListener()
        registerPointerEventListener()
        registerGraffitiEventListener()
        registerSlamEventListener()
    }

    private fun registerPointerEventListener() {
        // Each pointer the user places is sent through mViewModel.mark. When the user frees the
        // mark, the host asks the view model to end it for everyone, while any other user only
        // hides its own overlay with ended=false, which keeps full-screen and the mode.
        requireView().findViewById<PointerLayout>(R.id.rl_pointer).setPointerListener(object : PointerLayout.PointerListener {
            override fun onPoint(mark: Sync.CSync.SyncMarkNotify) {
                mViewModel.mark(mark)
            }

            override fun onFree(isHost: Boolean) {
                if (isHost) {
                    mViewModel.switchMark(false, "")
                } else {
                    exitMarkMode(false)
                }
            }
        })
    }

    private fun registerGraffitiEventListener() {
        // One listener serves both the freeze and the whiteboard drawing, because the same
        // GraffitiLayout backs both modes.
        requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti).setEventListener(object : GraffitiLayout.GraffitiEventListener {
            override fun onFree(mode: Int, isHost: Boolean) {
                // mode is the value initGraffitiView passed to setCurrentMode: 1 from
                // responseEnterFreezeMode and 2 from responseEnterWhiteBoardMode. Any other value
                // is ignored.
                when(mode){
                    1 -> {
                        // The host ends freeze for everyone through the view model. Other users
                        // only close their local overlay, and mControlMode stays FREEZE_MODE so
                        // the freeze button can reopen it.
                        if (isHost) {
                            mViewModel.switchFreeze(LeiaBoxUtils.getContext(), false, "")
                        } else {
                            exitFreezeMode(false)
                        }
                    }
                    2 -> {
                        // Same split for the whiteboard: the host ends the board, while a local
                        // exit keeps the whiteboard toolbar state so the board can be reopened.
                        if (isHost) {
                            mViewModel.switchBoard(false)
                        } else {
                            exitWhiteboardMode(false)
                        }
                    }
                }
            }

            override fun onTransferImage() {
                // The picked photo comes back in onActivityResult under CHOOSE_PHOTO_REQUEST_CODE,
                // where it is compressed and sent as the board image.
                sendImageMessage(Constants.CHOOSE_PHOTO_REQUEST_CODE)
            }

            override fun onCaptureCurrentView() {
                // Snapshots the drawing layer, saves it and uploads it as a board image, as
                // captureView does.
                captureView()
            }

            override fun onePath(notify: Sync.CSync.DrawDataWebNotify) {
                mViewModel.drawData(notify)
            }

            override fun onErase() {
                mViewModel.eraseData()
            }

            override fun onClear() {
                mViewModel.clearData()
                // In whiteboard mode the received background picture is cleared as well, so
                // clearing wipes both strokes and picture. In freeze mode the frozen frame stays
                // behind the cleared strokes.
                if(MiriRenPS.callingState.mControlMode==WHITEBOARD_MODE){
                    // 清除接收到的图片
                    HiGlideApp.with(this@CallingVideoFragment).clear(requireView().findViewById<ImageView>(R.id.img_receive))
                }
            }
        })
    }

    private fun registerSlamEventListener() {
        // SLAM overlay callbacks: marks and erasing go to the view model, and saving a scene
        // checks storage before SLAM is switched off.
        requireView().findViewById<SlamLayout>(R.id.rl_slam).setEventListener(object : SlamLayout.SlamMarkEventListener {
            override fun addSlamMark(notify: Sync.CSync.SlamMarkNotify) {
                mViewModel.slamMark(notify)
            }

            override fun removeMark() {
                mViewModel.eraseData()
            }

            override fun clearMark() {
                mViewModel.clearData()
            }

            override fun saveSlamScene(beCtrlUserId: String) {
                // Saves the scene for the controlled user. Only after a successful save does it
                // ask to switch SLAM off for beCtrlUserId. When the storage check fails, a dialog
                // lets the user leave SLAM without saving or just close the dialog.
                val myUserId = LeiaBoxEngine.getInstance().accountManager().userInfo.userID
                // Launched in the view model's scope, so the asset check and the save run as
                // coroutine work rather than inside the overlay callback.
                mViewModel.viewModelScope.launch {
                    val assetEntity = SlamAssetEntity(beCtrlUserId, myUserId)
                    assetEntity.assetName = FileUtil.getSlamMapName()
                    assetEntity.assetSuffix = "zip"
                    val canCreate = mViewModel.checkValidAsset(LeiaBoxUtils.getContext(), assetEntity)
                    if (canCreate.canCreate) {
                        mViewModel.createAndSaveScene(LeiaBoxUtils.getContext(), assetEntity){
                            mViewModel.viewModelScope.launch {
                                val ctrlResult = mViewModel.switchSlam(LeiaBoxUtils.getContext(), false, beCtrlUserId)
                                // The outcome of the switch goes to analyticalCtrlResult as a
                                // success flag plus the result code.
                                analyticalCtrlResult(ctrlResult is CtrlResult.Success<*>, ctrlResult.code)
                            }
                        }
                    } else {
                        // This default text is kept for any error code not matched below;
                        // MAX_FILE_NUM maps to the same text.
                        var message = LeiaBoxUtils.getContext().getString(R.string.slam_mode_oom)
                        when (canCreate.code) {
                            FileErrorType.MAX_FILE_LENGTH.errorType -> {
                                message = LeiaBoxUtils.getContext().getString(R.string.slam_mode_max_file)
                            }
                            FileErrorType.MAX_FILE_NUM.errorType -> {
                                message = LeiaBoxUtils.getContext().getString(R.string.slam_mode_oom)
                            }
                            FileErrorType.DEV_FILE_NULL.errorType -> {
                                message = LeiaBoxUtils.getContext().getString(R.string.slam_mode_device_oom)
                            }
                        }
                        // context?.let skips the dialog when the fragment is detached. The 'known'
                        // button has an empty handler, so it only closes the dialog.
                        context?.let {
                            ControlDialog(it,true)
                                .setDetail(message)
                                .setViewPosition(Gravity.CENTER)
                                .setOnClickListener(R.string.exit_slam){ v, controlType ->
                                    mViewModel.viewModelScope.launch {
                                        val ctrlResult = mViewModel.switchSlam(LeiaBoxUtils.getContext(), false, beCtrlUserId)
                                        analyticalCtrlResult(ctrlResult is CtrlResult.Success<*>, ctrlResult.code)
                                    }
                                }
                                .setOnClickListener(R.string.known){ v, controlType ->
                                }
                                .show()
                        }
                    }
                }
            }

            override fun selectPhoto() {
                // Uses its own request code, so onActivityResult hands the photo to the SLAM
                // overlay instead of the board.
                sendImageMessage(Constants.CHOOSE_SLAM_PHOTO_REQUEST_CODE)
            }

            override fun onFree(isHost: Boolean, beCtrlUserId: String) {
                // Same split as the other overlays: the host switches SLAM off for the controlled
                // user, and others only hide their overlay without stopping playback.
                if (isHost) {
                    mViewModel.switchSlam(false, beCtrlUserId)
                } else {
                    exitSlamMode(false)
                }
            }
        })
    }

    /**
     * 刷新操作按钮状态
     */
    private fun refreshOptionBtnState() {
        // Called after every change of mode or full-screen. Each refresh reads the global
        // mControlMode, so callers must set the mode first, as the enter* methods do.
        refreshSlamBtnState()
        refreshFreezeBtnState()
        refreshMarkBtnState()
        refreshWhiteBtnState()
        showImgFullScreenExit()
        refreshScreenShareBtnState()
    }

    /**
     * 显示loading
     */
    private fun showProgressBar(show: Boolean) {
        // Needs a live view; view!! throws when called after the view is destroyed. Every request
        // that shows the bar relies on a later response or processOperationResult to hide it.
        if (show) {
            view!!.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        } else {
            view!!.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        }
    }

    /**
     * refresh Slam Btn state
     */
    private fun refreshSlamBtnState() {
        // The target is the full-screen user, or the only tile when just one video is shown. With
        // no target, no grid user matches and the button is disabled.
        val userId = getBeCtrlId()
        val userCtrlInfo = gridVideoAdapter.userInfoList.find { it.userID == userId }
        if (userCtrlInfo != null) {
            // SLAM is offered only when the target's device type is 3, 1, 2 or 9 and only from
            // normal mode. In that case the camera buttons are enabled again and their icons
            // restored when the local camera is open.
            if ((userCtrlInfo.deviceType == 3 ||
                userCtrlInfo.deviceType == 1 ||
                userCtrlInfo.deviceType == 2 ||
                userCtrlInfo.deviceType == 9) &&
                MiriRenPS.callingState.mControlMode == NORMAL_MODE) {
                val slamButton: CallImageButton? = view!!.findViewById<InCallView>(R.id.in_call_view)
                    .slamButton
                slamButton?.setEnableDrawable()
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
            } else if (MiriRenPS.callingState.mControlMode == SLAM_MODE) {
                view!!.findViewById<InCallView>(R.id.in_call_view)
                    ?.slamButton?.setRunningDrawable()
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
                if (userCtrlInfo.deviceType == 4 && MiriRenPS.callingState.mControlMode == NORMAL_MODE) {
                    view!!.findViewById<InCallView>(R.id.in_call_view)
                        ?.slamButton?.isEnabled = true
                }
            }
        } else {
            view!!.findViewById<InCallView>(R.id.in_call_view)
                ?.slamButton?.setDisableDrawable()
        }

    }

    /**
     * 刷新 定格按钮 状态
     */
    private fun refreshFreezeBtnState() {
        val userId = getBeCtrlId()
        DebugUtils.logI("refreshFreezeBtnState mControlMode:" + MiriRenPS.callingState.mControlMode, 1)
        // In normal mode the freeze button stays clickable even when drawn as disabled, so
        // processFreezeAction can show its 'needs full-screen' toast.
        when (MiriRenPS.callingState.mControlMode) {
            NORMAL_MODE -> {
                DebugUtils.logI("refreshFreezeBtnState userId:$userId", 1)
                if (userId.isNotEmpty()) {
                    view!!.findViewById<InCallView>(R.id.in_call_view)
                        ?.freezeButton?.setEnableDrawable()
                } else {
                    view!!.findViewById<InCallView>(R.id.in_call_view)
                        ?.freezeButton?.setDisableDrawable()
                }
                view!!.findViewById<InCallView>(R.id.in_call_view)
                    ?.freezeButton?.isEnabled = true
            }
            FREEZE_MODE -> {
                view!!.findViewById<InCallView>(R.id.in_call_view)
                    ?.freezeButton?.setRunningDrawable()
            }
            else -> {
                view!!.findViewById<InCallView>(R.id.in_call_view)
                    ?.freezeButton?.setDisableDrawable()
                // In other modes it is clickable only during screen sharing with no target. For
                // example, sharing with three tiles and none full-screen gives an empty target, so
                // the greyed button can still be pressed; in whiteboard mode it cannot.
                view!!.findViewById<InCallView>(R.id.in_call_view)
                    ?.freezeButton?.isEnabled =
                    MiriRenPS.callingState.mControlMode == SCREENSHARING_MODE &&
                            userId.isEmpty()
            }
        }
    }

    /**
     * 刷新 标注按钮 状态
     */
    private fun refreshMarkBtnState() {
        val userId = getBeCtrlId()
        // Same rules as freeze. In normal mode it also re-enables the camera buttons, which undoes
        // the lock set while the local user was being marked.
        if (MiriRenPS.callingState.mControlMode == NORMAL_MODE) {
            if (userId.isNotEmpty()) {
                view!!.findViewById<InCallView>(R.id.in_call_view)
                    ?.markButton?.setEnableDrawable()
            } else {
                view!!.findViewById<InCallView>(R.id.in_call_view)
                    ?.markButton?.setDisableDrawable()
            }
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
        } else if (MiriRenPS.callingState.mControlMode == MARK_MODE) {
            view!!.findViewById<InCallView>(R.id.in_call_view)
                ?.markButton?.setRunningDrawable()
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
            // Clickable only in screen sharing with no target, as for freeze.
            view!!.findViewById<InCallView>(R.id.in_call_view)
                ?.markButton?.setDisableDrawable()
            view!!.findViewById<InCallView>(R.id.in_call_view)
                ?.markButton?.isEnabled =
                MiriRenPS.callingState.mControlMode == SCREENSHARING_MODE &&
                        userId.isEmpty()
        }
    }

    /**
     * 刷新 白板按钮 状态
     */
    private fun refreshWhiteBtnState() {
        // The whiteboard button stays clickable while the board runs, so a click can reopen a
        // board the user closed locally. Freeze, mark, SLAM and screen sharing disable it.
        when (MiriRenPS.callingState.mControlMode) {
            NORMAL_MODE -> {
                view!!.findViewById<HiAlphaImageButton>(R.id.btn_whiteboard)
                    ?.isEnabled = true
                view!!.findViewById<HiAlphaImageButton>(R.id.btn_whiteboard)
                    ?.setBackgroundResource(R.drawable.icon_whiteboard_enable)
            }

            WHITEBOARD_MODE -> {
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
        // In normal mode anyone can start sharing.
        if (MiriRenPS.callingState.mControlMode == NORMAL_MODE) {
            view!!.findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)
                ?.isEnabled = true
            view!!.findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)
                ?.setBackgroundResource(R.drawable.icon_screenshare_enable)
            view!!.findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)
                ?.setTvTitleColor(R.color.white_color)
            view!!.findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)
                ?.setTvTitle(R.string.label_start_share)

        } else if (MiriRenPS.callingState.mControlMode == SCREENSHARING_MODE) {
            view!!.findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)
                ?.isEnabled = true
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

    /**
     * The lint suppression covers the raw OnTouchListener on recycler_video, which returns false
     * and never calls performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun registerOnClickListener() {
        val inCallView = requireView().findViewById<InCallView>(R.id.in_call_view)
        inCallView?.floatWindowsButton?.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // Stores the current target in shared config before the activity opens the
                // floating window.
                MiriRenPS.conferenceConfig.fullScreenId = getBeCtrlId()
                (requireActivity() as CallingActivity).displayFloatWindows()
            }
        })

        inCallView?.workbenchButton?.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // Puts back the plain workbench icon, which removes the new-file badge that
                // processReceivedFile sets.
                requireView().findViewById<InCallView>(R.id.in_call_view)?.workbenchButton?.setBackgroundResource(R.drawable.icon_workspace)
                workbenchEnterAnimation()
            }
        })
        requireView().findViewById<LinearLayout>(R.id.rl_workspace)?.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // Tapping the panel's backdrop closes it, unless a slide is already running.
                if (!isAnimating) workbenchExitAnimation()
            }
        })
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_sendFile)?.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // Opens the activity's file picker and slides the panel out.
                chooseFromAlbumToUpload()
                workbenchExitAnimation()
            }
        })
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_whiteboard)?.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                processWhiteboardAction()
                workbenchExitAnimation()
            }
        })
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_receiveFile)?.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // Clears the received-file badge before moving to the file list.
                requireView().findViewById<HiAlphaImageButton>(R.id.btn_receiveFile).setBackgroundResource(R.drawable.icon_receivefile)
                workbenchExitAnimation()
                Navigator.navigateCallToFileReceive(requireActivity())
            }
        })
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)?.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // Starts or stops sharing, then slides the panel out.
                processScreenSharingAction()
                workbenchExitAnimation()
            }
        })
        // Touches on the video list are handed to onRegisterTouch, whose result
        // decides whether the touch is consumed.
        requireView().findViewById<RecyclerView>(R.id.recycler_video).setOnTouchListener(View.OnTouchListener { v, event ->
            onRegisterTouch(event)
        })
        requireView().findViewById<TextView>(R.id.txt_stop_screensharing)?.setOnClickListener(StopScreenSharingClickListener())
        inCallView?.slamButton?.setOnClickListener(object:OnMultiClickListener(){
            override fun onMultiClick(v: View?) {
                // SLAM, mark and freeze live inside InCallView. Each handler checks the target
                // before asking the view model, and re-enters an already running mode locally.
                processSlamAction()
            }
        })
        inCallView?.markButton?.setOnClickListener(object :OnMultiClickListener(){
            override fun onMultiClick(v: View?) {
                processMarkAction()
            }
        })
        inCallView?.freezeButton?.setOnClickListener(object : OnMultiClickListener(){
            override fun onMultiClick(v: View?) {
                processFreezeAction()
            }
        })
        /*Members 按钮*/
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_members).setOnClickListener(object :OnMultiClickListener(){
            override fun onMultiClick(v: View?) {
                // Every toolbar click first restarts the five-second auto-hide timer, so the
                // controls stay while the user keeps using them.
                startAutoHideCtrlView()
                (requireActivity() as CallingActivity?)!!.setViewPagerCurrentItem(1)
            }
        })
        /*HangUp 按钮*/
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_hangup).setOnClickListener(object :OnMultiClickListener(){
            override fun onMultiClick(v: View?) {
                // Disabled right away, so a second tap cannot hang up again while the activity
                // ends the call. The hang-up UI event and error message 13002 are sent before
                // endOfCall.
                requireView().findViewById<HiAlphaImageButton>(R.id.btn_hangup).setEnabled(false)
                UIEventManager.callUIEvent("hangup")
                ErrorEventManager.sendErrorMessage(13002, R.string.exception_message_hangup)
                (requireActivity() as CallingActivity?)!!.endOfCall()
            }
        })
        /*Speaker 按钮*/
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_speaker).setOnClickListener(object :OnMultiClickListener(){
            override fun onMultiClick(v: View?) {
                startAutoHideCtrlView()
                // isSpeakerEnable acts as a latch. Clearing it before the switch makes further
                // taps do nothing until something sets it true again.
                if (MiriRenPS.callingState.isSpeakerEnable) {
                    MiriRenPS.callingState.isSpeakerEnable = false
                    mViewModel.switchSpeaker(!MiriRenPS.callingState.isSpeakerOpen, true)
                }
            }
        })
        /*Mic 按钮*/
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_mic).setOnClickListener(object :OnMultiClickListener(){
            override fun onMultiClick(v: View?) {
                startAutoHideCtrlView()
                // Same latch for the mic. The new state is the opposite of the current isMicOpen.
                if (MiriRenPS.callingState.isMicEnable) {
                    MiriRenPS.callingState.isMicEnable = false
                    mViewModel.switchMic(requireActivity(), !MiriRenPS.callingState.isMicOpen, true)
                }
            }
        })
        /*开关摄像头按钮*/
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_opencamera).setOnClickListener(object :OnMultiClickListener(){
            override fun onMultiClick(v: View?) {
                startAutoHideCtrlView()
                if (MiriRenPS.callingState.isCameraEnable) {
                    // While screen sharing, the camera toggle only shows a hint and leaves the
                    // latch untouched, so a later tap can still switch the camera.
                    if (MiriRenPS.callingState.isScreenSharing) {
                        ToastUtils.show(getString(R.string.label_screensharing_hint))
                    } else {
                        MiriRenPS.callingState.isCameraEnable = false
                        (requireActivity() as CallingActivity).switchCamera(MiriRenPS.callingState.qualityLevel)
                    }
                }
            }
        })
        /*开关闪光灯按钮*/
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_reverse_flashlight).setOnClickListener(object :OnMultiClickListener(){
            override fun onMultiClick(v: View?) {
                startAutoHideCtrlView()
                DebugUtils.logI("switch flashlight:" + CallingDataManager.instance.flashLightState, 1)
                // The icon is chosen from CallingDataManager's current state before the switch, so
                // it shows the state being switched to.
                if (MiriRenPS.callingState.isFlashLightEnable) {
                    MiriRenPS.callingState.isFlashLightEnable = false
                    if (!CallingDataManager.instance.flashLightState) {
                        requireView().findViewById<HiAlphaImageButton>(R.id.btn_reverse_flashlight)
                                .setBackgroundResource(R.drawable.ic_flashlight_on)
                        CallingDataManager.instance.openFlashLight()
                    } else {
                        requireView().findViewById<HiAlphaImageButton>(R.id.btn_reverse_flashlight)
                                .setBackgroundResource(R.drawable.ic_flashlight_off)
                        CallingDataManager.instance.closeFlashLight()
                    }
                }
            }
        })
        /*翻转相机按钮*/
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).setOnClickListener(object :OnMultiClickListener(){
            override fun onMultiClick(v: View?) {
                startAutoHideCtrlView()
                // Creates a new main-dispatcher scope for each click and passes it to
                // checkMultiClickDevices.
                CoroutineScope(Dispatchers.Main).launch {
                    checkMultiClickDevices(this)
                }
            }
        })
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_mute_all).setOnClickListener(object :OnMultiClickListener(){
            override fun onMultiClick(v: View?) {
                startAutoHideCtrlView()
                // Reachable only when initData made the button visible.
                MiriRenPS.instance.openMuteAll()
            }
        })
        requireView().findViewById<ImageView>(R.id.img_fullscreen_exit)?.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // Leaves full-screen and shows the grid again.
                exitFullScreen()
            }
        })
    }

    /**
     * Returns the camera list adapter, or null until showDeviceDialog first runs.
     */
    fun getDevicesAdapter(): DevicesListAdapter? {
        return devicesAdapter
    }

    fun setDevicesAdapter(devicesAdapter: DevicesListAdapter?) {
        this.devicesAdapter = devicesAdapter
    }

    /**
     * The first call inflates the ly_devices ViewStub and fills the adapter from CameraPlugin's
     * camera list. Later calls only show the panel and refresh it, so the list keeps the cameras
     * read the first time.
     */
    internal fun showDeviceDialog() {
        if (devicesAdapter == null) {
            devicesAdapter = DevicesListAdapter()
            devicesAdapter!!.addData(CameraPlugin.getInstance().getCameraList())
            lyDevices = (requireView().findViewById<View>(R.id.ly_devices) as ViewStub).inflate()
            recyclerDevices = lyDevices!!.findViewById(R.id.recycler_devices)
            recyclerDevices!!.adapter = devicesAdapter
            recyclerDevices!!.layoutManager = VerticalLayoutManager(LeiaBoxUtils.getContext())
            imgDevicesClose = lyDevices!!.findViewById(R.id.img_devices_close)
            imgDevicesClose!!.setOnClickListener(object : OnMultiClickListener() {
                override fun onMultiClick(v: View?) {
                    hideDeviceDialog()
                }
            })
            recyclerDevices!!.addOnItemTouchListener(RecyclerViewMultiClickListener(LeiaBoxUtils.getContext(), recyclerDevices, object : RecyclerViewMultiClickListener.SimpleOnItemClickListener() {
                override fun onItemClick(view: View?, position: Int) {
                    // The tapped position indexes CameraPlugin's list again, not the adapter, so
                    // both must stay in the same order.
                    val engine = CameraPlugin.getInstance().getCameraList()[position]
                    if (engine != null) {
                        val deviceInfo = engine.getInfo()
                        // The camera kind is told apart by comparing the engine's info text with
                        // the localized front and back labels. Anything else counts as external
                        // and turns focus off. The flashlight is switched off in every case.
                        if (deviceInfo == getString(R.string.label_frontcamera)) {
                            CallingDataManager.instance.closeFlashLight()
                            MiriRenPS.callingState.isCanFocus = true
                            requireView().findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).setBackgroundResource(R.drawable.icon_camera_front)
                        } else if (deviceInfo == getString(R.string.label_backcamera)) {
                            CallingDataManager.instance.closeFlashLight()
                            MiriRenPS.callingState.isCanFocus = true
                            requireView().findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).setBackgroundResource(R.drawable.icon_camera_revert)
                        } else {
                            CallingDataManager.instance.closeFlashLight()
                            MiriRenPS.callingState.isCanFocus = false
                            requireView().findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).setBackgroundResource(R.drawable.icon_camera_extrenal)
                        }
                        // The panel is hidden before the chosen camera is opened at the current
                        // quality level.
                        hideDeviceDialog()
                        mViewModel.openCamera(MiriRenPS.callingState.qualityLevel, engine)
                    }
                }
            }))
        }
        lyDevices!!.visibility = View.VISIBLE
        devicesAdapter!!.notifyDataSetChanged()
    }

    private fun hideDeviceDialog() {
        // Needs showDeviceDialog to have inflated the panel first; lyDevices!! throws otherwise.
        lyDevices!!.visibility = View.GONE
    }

    fun removeHandlerCallbacksAndMessages() {
        // Cancels only the auto-hide runnable and anything else on mHandler. CallingHandler's
        // messages are cleared in onDestroy.
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Debounced hide: each call removes the pending runnable and posts a new one, so the controls
     * hide five seconds after the last interaction. Nothing is posted once the activity reports
     * isDestroy.
     */
    private fun startAutoHideCtrlView() {
        if (!(requireActivity() as CallingActivity).isDestroy) {
            mHandler.removeCallbacks(mHideFloatCtrlViewRunnable)
            mHandler.postDelayed(mHideFloatCtrlViewRunnable, 5 * 1000L)
        }
    }

    /**
     * Checks in order: not the front camera, a target video, a supported device. Then it requests
     * SLAM in normal mode, or re-enters the running mode from the last active control result.
     */
    private fun processSlamAction() {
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
        // Device type 4 is turned away here. refreshSlamBtnState leaves its button clickable in
        // normal mode, which lets this toast be shown.
        if (stateInfo != null && stateInfo.deviceType == 4) {
            ToastUtils.show(getString(R.string.tips_device_not_supported))
            return
        }

        if (MiriRenPS.callingState.mControlMode == NORMAL_MODE) {
            if (id.isNotEmpty()) {
                // The bar stays until responseEnterSlamMode or processOperationResult hides it.
                showProgressBar(true)
                mViewModel.switchSlam(true, id)
            } else {
                ToastUtils.show(getString(R.string.label_need_fullscreen_video_warning))
            }
        } else {
            // Outside normal mode, the last active control result is replayed locally, which
            // reopens an overlay the user closed with a local exit.
            mCurModeCtrlResult?.let {
                responseEnterSlamMode(it)
            }
        }
    }

    private fun processWhiteboardAction() {
        // In normal mode it asks the view model to open a board. Otherwise the overlay is simply
        // shown again, because a local exitWhiteboardMode(false) leaves mControlMode at
        // WHITEBOARD_MODE.
        if (MiriRenPS.callingState.mControlMode == NORMAL_MODE) {
            showProgressBar(true)
            mViewModel.switchBoard(true)
            workbenchExitAnimation()
        } else {
            enterWhiteboardMode()
        }
    }

    /**
     * A target video is required. In normal mode freeze is requested for that user. Otherwise the
     * overlay is shown again, because a local exitFreezeMode(false) leaves the mode set.
     */
    private fun processFreezeAction() {
        val id = getBeCtrlId()
        if (id.isEmpty()) {
            ToastUtils.show(getString(R.string.label_need_fullscreen_video_warning))
            return
        }

        if (MiriRenPS.callingState.mControlMode == NORMAL_MODE) {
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

    /**
     * Same flow as freeze. Re-entry goes through responseEnterMarkMode with the stored result, so
     * full-screen moves back to the marked user.
     */
    private fun processMarkAction() {
        val id = getBeCtrlId()
        if (id.isEmpty()) {
            ToastUtils.show(getString(R.string.label_need_fullscreen_video_warning))
            return
        }

        if (MiriRenPS.callingState.mControlMode == NORMAL_MODE) {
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
        // A callResolution outside 0..2, such as -1, falls back to the stored setting; 1 is used
        // as is.
        val qualityLevel = if (callResolution in 0..2) {
            callResolution
        } else {
            SettingShared.getCallResolution(LeiaBoxUtils.getContext())
        }

        // In normal mode, sharing toggles only while the local camera is off. In any other mode a
        // click can only stop sharing that is running locally.
        if (MiriRenPS.callingState.mControlMode == NORMAL_MODE) {
            if (!MiriRenPS.callingState.isCameraOpen) {
                mViewModel.switchScreenSharingEngine(
                    qualityLevel,
                    !MiriRenPS.callingState.isScreenSharing
                )
            } else {
                ToastUtils.show(getString(R.string.label_camera_hint))
            }
        } else {
            if (MiriRenPS.callingState.isScreenSharing) {
                mViewModel.switchScreenSharingEngine(qualityLevel, false)
            }
        }
    }

    fun toggleFloatCtrlView(hide: Boolean) {
        // Refreshes the buttons before showing or hiding, so the controls always match the current
        // mode.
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
        // Posts a local log line when a user in session state 4 changes a device. mediaType 1
        // reports the mic, 2 the camera and 3 the speaker, each read from its matching open flag.
        // Users with an empty name, and any other media type, produce no line.
        if (info.sessionState == 4) {
            val userName = info.userName
            if (!userName.isNullOrEmpty()) {
                // Other users are named from the member list by leiaID, with an empty name if not
                // found. The local user gets the localized 'myself' text.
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
        // Same naming rule, keyed on the control's owner. status true picks the 'opened' text for
        // the mode and false the 'closed' one. Modes without a case produce no line.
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

        when (mode) {
            FREEZE_MODE -> {
                val message = if (ctrl.status) {
                    LeiaBoxUtils.getContext().getString(R.string.board_message_open_freeze)
                } else {
                    LeiaBoxUtils.getContext().getString(R.string.board_message_close_freeze)
                }
                sendMessage(null, String.format(message, name), 0)
            }
            WHITEBOARD_MODE -> {
                val message = if (ctrl.status) {
                    LeiaBoxUtils.getContext().getString(R.string.board_message_open_whiteboard)
                } else {
                    LeiaBoxUtils.getContext().getString(R.string.board_message_close_whiteboard)
                }
                sendMessage(null, String.format(message, name), 0)
            }
            MARK_MODE -> {
                val message = if (ctrl.status) {
                    LeiaBoxUtils.getContext().getString(R.string.board_message_open_mark)
                } else {
                    LeiaBoxUtils.getContext().getString(R.string.board_message_close_mark)
                }
                sendMessage(null, String.format(message, name), 0)
            }
            SLAM_MODE -> {
                val message = if (ctrl.status) {
                    LeiaBoxUtils.getContext().getString(R.string.board_message_open_slam)
                } else {
                    LeiaBoxUtils.getContext().getString(R.string.board_message_close_slam)
                }
                sendMessage(null, String.format(message, name), 0)
            }
            SCREENSHARING_MODE -> {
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
        // A 300 px fading edge softens the top and bottom of the log list.
        view!!.findViewById<LoggerRecyclerView>(R.id.log_recycler_view).isVerticalFadingEdgeEnabled = true
        view!!.findViewById<LoggerRecyclerView>(R.id.log_recycler_view).setFadingEdgeLength(300)
        // Starts the ten-second fade timer.
        resetHideMessageListTimer()
    }

    override fun onInVisible() {
        // Hides the whole background container when the lazy fragment goes off screen.
        view!!.findViewById<ConstraintLayout>(R.id.cl_bg).visibility = View.GONE
    }

    override fun onVisible() {
        // Shows it again when the fragment returns.
        view!!.findViewById<ConstraintLayout>(R.id.cl_bg).visibility = View.VISIBLE
    }

    /**
     * Moves to the call page, sets SLAM_MODE, shows the SLAM overlay and hides the floating
     * controls. mySlam is passed in but not read here.
     */
    private fun enterSlamMode(slam: Boolean, newMode: Boolean, mySlam: Boolean) {
        XLog.i(TAG, "enterSlamMode:$slam,newMode:$newMode")
        (requireActivity() as CallingActivity).setViewPagerCurrentItem(0)
        // Playback starts only for a fresh control result (newMode) whose target is this device
        // (slam). Re-entering after a local exit only shows the overlay again.
        if (slam && newMode) {
            // 开始空间播放
            ToastUtils.show(R.string.toast_tips_slam_start)
            MediaEngineHolder.getInstance().startSlam()
        }
        MiriRenPS.callingState.mControlMode = SLAM_MODE
        view!!.findViewById<SlamLayout>(R.id.rl_slam).visibility = View.VISIBLE
        if (newMode) {
            // Only a fresh result resets the overlay's own-SLAM flag; re-entry keeps the value it
            // had.
            view!!.findViewById<SlamLayout>(R.id.rl_slam).setIsMySlam(slam)
        }
        isFullscreenMode = true
        toggleFloatCtrlView(true)
        refreshOptionBtnState()
    }

    /**
     * Sets MARK_MODE before showing the pointer overlay, so the refreshes that follow see the new
     * mode.
     */
    private fun enterMarkMode() {
        XLog.i(TAG, "enterMarkMode")
        (requireActivity() as CallingActivity).setViewPagerCurrentItem(0)
        MiriRenPS.callingState.mControlMode = MARK_MODE

        view!!.findViewById<PointerLayout>(R.id.rl_pointer).visibility = View.VISIBLE
        isFullscreenMode = true
        toggleFloatCtrlView(true)
        refreshOptionBtnState()
    }

    /**
     * Unlike the other modes, it adds no overlay and keeps the grid. Only the mode and whether the
     * local user is the sharer change.
     */
    private fun enterScreenSharingMode(isScreenSharingApp: Boolean) {
        XLog.i(TAG, "enterScreenSharingMode")
        MiriRenPS.callingState.mControlMode = SCREENSHARING_MODE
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
        // ended=true means the mode ended for everyone (the response path): the engine stops SLAM
        // and full-screen is left if its user no longer has a tile. ended=false is a local exit
        // that keeps mControlMode, so the SLAM button can reopen it.
        XLog.i(TAG, "exitSlamMode isExit=%s", ended)
        if (ended) {
            MediaEngineHolder.getInstance().stopSlam(false)
        }
        view!!.findViewById<SlamLayout>(R.id.rl_slam).exit(ended)
        view!!.findViewById<SlamLayout>(R.id.rl_slam).visibility = View.GONE
        isFullscreenMode = false
        toggleFloatCtrlView(false)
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
        // ended=true is reached from responseExitMarkMode after the mode was reset. ended=false
        // comes from a local free or a full-screen change, and the mode stays MARK_MODE.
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

    /**
     * Leaves full-screen when its user's tile was removed while a cooperation mode held the view.
     * removeVideoView only leaves full-screen at once in Normal cooperation.
     */
    private fun exitFullScreenWhenMediaSourceMissed() {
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
        MiriRenPS.callingState.mControlMode = FREEZE_MODE

        // The drawing overlay starts transparent; initGraffitiView gives it a background once the
        // frozen image has loaded or failed.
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
        // Only an ended freeze wipes the strokes with onRemoveAll. A local exit keeps them for
        // when the user reopens it.
        XLog.i(TAG, "exitFreezeMode isExit=%s", ended)
        view!!.findViewById<ConstraintLayout>(R.id.cl_graffiti_layout).visibility = View.GONE
        isFullscreenMode = false
        toggleFloatCtrlView(false)
        if (ended) {
            view!!.findViewById<GraffitiLayout>(R.id.ly_graffiti).onRemoveAll()
            refreshOptionBtnState()
            exitFullScreenWhenMediaSourceMissed()
        } else {
            refreshOptionBtnState()
        }
    }

    /**
     * Uses enableWhiteboardRunning instead of refreshOptionBtnState, which forces the
     * whiteboard-running toolbar.
     */
    private fun enterWhiteboardMode() {
        XLog.i(TAG, "enterWhiteboardMode")
        (requireActivity() as CallingActivity).setViewPagerCurrentItem(0)
        // 2: 白板控制模式
        MiriRenPS.callingState.mControlMode = WHITEBOARD_MODE
        requireView().findViewById<ConstraintLayout>(R.id.cl_graffiti_layout).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.cl_graffiti_layout).setBackgroundColor(ActivityCompat.getColor(requireActivity(), R.color.white_board_bg))
        isFullscreenMode = true
        toggleFloatCtrlView(true)
        enableWhiteboardRunning()
    }

    /**
     * On an ended board, the drawing is saved as last_exit_save_filename.jpg before the overlay is
     * hidden, because the snapshot is drawn from cl_graffiti_layout. responseEnterWhiteBoardMode
     * reloads that file when nothing else is stored. A local exit keeps the whiteboard toolbar
     * state.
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
        requireView().findViewById<ConstraintLayout>(R.id.cl_graffiti_layout).visibility = View.GONE
    }

    /**
     * Greys out every other cooperation button and keeps the whiteboard button fully opaque and
     * enabled, so it can reopen the board.
     */
    private fun enableWhiteboardRunning() {
        requireView().findViewById<InCallView>(R.id.in_call_view).slamButton?.setDisableDrawable()
        requireView().findViewById<InCallView>(R.id.in_call_view).markButton?.setDisableDrawable()
        requireView().findViewById<InCallView>(R.id.in_call_view).freezeButton?.setDisableDrawable()
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare).setBackgroundResource(R.drawable.icon_screenshare_disable)
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_whiteboard).setBackgroundResource(R.drawable.icon_whiteboard_running)
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_whiteboard).alpha = 1.0f
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_whiteboard).isEnabled = true
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare).isEnabled = false
    }

    /**
     * 加载最新一帧截屏
     */
    private fun loadLatestBoardBitmap(imageUrl: Uri) {
        // Strokes are cleared first. The image loads with both caches off, because the saved board
        // is written under the same file name each time and a cached copy would show an older
        // board.
        requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti).onRemoveAll()
        HiGlideApp.with(this).load(imageUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(requireView().findViewById<ImageView>(R.id.img_receive))
    }

    /**
     * 会议workbench界面进入动画
     */
    private fun workbenchEnterAnimation() {
        // Both panels are made visible first. The panel then slides from 500 px right of its rest
        // offset back to it over 500 ms. The Y animator runs from 0 to 0 and moves nothing.
        if (isAnimating) {
            return
        }
        requireView().findViewById<LinearLayout>(R.id.rl_workspace).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.incall_workspace).visibility = View.VISIBLE
        val translationXDefault2Li = ObjectAnimator.ofFloat(requireView().findViewById<ConstraintLayout>(R.id.incall_workspace), "translationX", curTranslationX + 500, curTranslationX)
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
        if (isAnimating) {
            return
        }
        // Slides from the rest offset out to rest+500. incall_workspace stays VISIBLE but off to
        // the side; only rl_workspace is hidden.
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
                // Hidden only when the slide ends; view?. covers a view that was destroyed
                // meanwhile.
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
        // Opens the activity's file picker.
        Navigator.navigateToFilePicker(requireActivity())
    }

    /**
     * 全屏中的视频或唯一视频的用户ID, 否则为空
     */
    private fun getBeCtrlId(): String {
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
        // Avatar taps go through mAvatarClickListener, which ignores them.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addOnItemTouchListener(RecyclerViewMultiClickListener(requireActivity(), requireView().findViewById<RecyclerView>(R.id.recycler_view), mAvatarClickListener))
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = audioUserAdapter
        // The grid's layout manager is owned by the adapter, which lays out its own tiles.
        requireView().findViewById<RecyclerView>(R.id.recycler_video).layoutManager = gridVideoAdapter.gridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler_video).adapter = gridVideoAdapter
        // No item animator, so tiles appear and disappear without animation.
        requireView().findViewById<RecyclerView>(R.id.recycler_video).itemAnimator = null
        requireView().findViewById<RecyclerView>(R.id.recycler_video).setItemViewCacheSize(-1)
    }

    /**
     * 添加一个视频View 添加成功后自动刷新视图
     */
    private fun addVideoView(userStateInfo: EntityOuterClass.Entity.ChannelUserStateInfo): Boolean {
        // Returns true only when the user already has a tile. Otherwise it creates a render view
        // through MediaViewHolder, detaches it from any earlier parent, hands it to the grid, then
        // updates full-screen, background, auto-hide and stream types. Callers in this class
        // ignore the result.
        XLog.i(TAG, "addVideoView userId: %s", userStateInfo.userID)
        if (gridVideoAdapter.getUserInfoList().any { it.userID == userStateInfo.userID }) {
            // 已存在控件, 不处理
            return true
        }
        // No tile is added without a media view or while the engine reports it is not in a
        // channel; isInChannel is asked with an empty id.
        if (MediaViewHolder.getInstance().mediaView == null || !MediaEngineHolder.getInstance().isInChannel("")) {
            return false
        }
        val view: MediaView? = MediaViewHolder.getInstance().mediaView.addVideoView(userStateInfo.userID)
        if (view != null) {
            // Grid tiles get a gesture helper with isFullScreen=false.
            setSurfaceViewEvent(userStateInfo.userID, view, false)
            view.parentView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            // A render view reused from an earlier attach must leave its old parent before the
            // adapter can add it. This removes every child of that old parent.
            if (view.parentView.parent != null) {
                (view.parentView.parent as ViewGroup).removeAllViews()
            }
            val entity = MiriRenPS.conferenceConfig.mTotalCallList.firstOrNull { it.leiaID == userStateInfo.userID }
            // A user missing from mTotalCallList gets a render view but no tile.
            if (entity != null) {
                gridVideoAdapter.addVideoView(view.parentView, userStateInfo, entity)
                setRemoteVideoStreamType()
            }
        }

        // A tile added while a drawing mode is active closes that overlay locally, through
        // processFullScreenChange.
        processFullScreenChange()
        if (gridVideoAdapter.itemCount > 0) {
            hideBottomBarFlag = true
            requireView().findViewById<ConstraintLayout>(R.id.cl_bg).setBackgroundResource(R.drawable.bg_incall_gridvideo)
            startAutoHideCtrlView()
            // With several tiles and no full-screen, the gesture helper kept in each tile's tag is
            // reset, so the grid starts without zoom or pan.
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
            hideBottomBarFlag = false
            showFloatCtrlView()
            requireView().findViewById<ConstraintLayout>(R.id.cl_bg).setBackgroundResource(R.drawable.bg_incall_empty)
        }
        setRemoteVideoStreamType()
        return false
    }

    private fun updateVideoView(userStateInfo: ChannelUserStateInfo) {
        XLog.i(TAG, "updateVideoView")
        // Any session state other than 4 pauses this user's render view (except state 1) and
        // returns at once, leaving the tile in place.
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
                // While the full-screen container is shown, grid views are not resumed.
                if (!requireView().findViewById<ConstraintLayout>(R.id.cl_full_screen).isVisible) {
                    MediaViewHolder.getInstance().mediaView?.resumeVideoView(userStateInfo.userID)
                }
            }
        }

        // In session state 4, open video keeps or adds a tile and closed video removes it.
        if (userStateInfo.sessionState == 4) {
            if (userStateInfo.isVideoOpen) {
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
        // The adapter then refreshes the tile's own data, such as mic state.
        gridVideoAdapter.updateVideoView(userStateInfo)

        showFullScreenMicImg(userStateInfo)
        showImgFullScreenExit()

        DebugUtils.logI("gridVideoAdapter.itemCount:${gridVideoAdapter.itemCount}", 1)
        // The background and auto-hide follow the tile count, as in addVideoView and
        // removeVideoView.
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

    /**
     * Leaves full-screen when its user is being removed, but only in Normal cooperation. During a
     * cooperation mode the view is kept, and the response-exit methods check
     * mCurrentRemoveVideoUserId again once the mode ends.
     */
    private fun adjustFullscreenState(userId: String) {
        if (MediaViewHolder.getInstance().fullScreenId == userId) {
            val session = LeiaBoxUtils.getCallManager().curCallSession
            session?.let {
                if (it.channelCooperationInfo?.type == CooperationType.Normal) {
                    exitFullScreen()
                }
            }
        }
    }

    private fun removeVideoView(userStateInfo: ChannelUserStateInfo) {
        // Recorded before anything else, so a later mode exit can still drop full-screen for this
        // user. exitFullScreen clears it.
        mCurrentRemoveVideoUserId = userStateInfo.userID
        adjustFullscreenState(mCurrentRemoveVideoUserId)

        if (MediaViewHolder.getInstance().mediaView == null) {
            return
        }

        var position =
            gridVideoAdapter.getUserInfoList()
                    .indexOfFirst { it.userID == userStateInfo.userID }
        // Users without a tile only trigger the background and auto-hide update below.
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

    /**
     * Re-attaches the full-screen render view for the id MediaViewHolder still holds. With one or
     * no tiles, or when that user has no tile, MediaViewHolder's full-screen state is dropped
     * instead.
     */
    fun resumeFullScreen() {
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

    /**
     * Needs at least two tiles. The same user again does nothing. Moving to another user goes
     * through exitFullScreen first, so the old render view is removed from cl_full_screen.
     */
    internal fun enterFullScreen(userId: String) {
        if (gridVideoAdapter.data.size <= 1) {
            return
        }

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
        // Runs after MediaViewHolder records the new full-screen id, so with high/low streams on
        // this user gets type 0 and the others type 1.
        setRemoteVideoStreamType()

        requireView().findViewById<RecyclerView>(R.id.recycler_video).isVisible = false
        requireView().findViewById<ConstraintLayout>(R.id.cl_full_screen).isVisible = true

        initFullScreenParam(userId, renderView)

        // A drawing mode that is active closes its overlay locally, because the view changed.
        processFullScreenChange()
    }

    /**
     * The name label shows the localized 'me' for the local user, the member name for others, or
     * empty for an unknown user. The render view goes to index 0 of cl_full_screen, so views
     * declared in that container draw above it, and exitFullScreen removes that same index.
     */
    private fun initFullScreenParam(userId: String, renderView: MediaView) {
        MiriRenPS.conferenceConfig.mTotalCallList.firstOrNull { it.leiaID == userId }?.let {
            requireView().findViewById<TextView>(R.id.txt_video_name)?.text =
                if (userId == MiriRenPS.conferenceConfig.selfUserId) LeiaBoxUtils.getContext()
                    .getString(R.string.label_voip_me) else it.name
        } ?: run {
            requireView().findViewById<TextView>(R.id.txt_video_name)?.text =
                if (userId == MiriRenPS.conferenceConfig.selfUserId) LeiaBoxUtils.getContext()
                    .getString(R.string.label_voip_me) else ""
        }

        renderView.parentView.parent?.let {
            (it as ViewGroup).removeView(renderView.parentView)
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_full_screen)
                .addView(renderView.parentView, 0)

        val currentUserInfo =
            this.gridVideoAdapter.getUserInfoList().firstOrNull { it.userID == userId }

        showFullScreenMicImg(currentUserInfo)
        showImgFullScreenExit()
    }

    /**
     * Acts only when the user is the full-screen one. The visible_flag tag remembers the mic
     * state, so volume updates only animate the icon while the mic is open.
     */
    private fun showFullScreenMicImg(userStateInfo: ChannelUserStateInfo?) {
        userStateInfo?.let {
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
        // The exit button is shown only with more than one tile, the same bound enterFullScreen
        // uses.
        if (MediaViewHolder.getInstance().isInFullScreen && gridVideoAdapter.getUserInfoList().size > 1) {
            requireView().findViewById<ImageView>(R.id.img_fullscreen_exit).isVisible = true
        } else {
            requireView().findViewById<ImageView>(R.id.img_fullscreen_exit).isVisible = false
        }
    }

    internal fun exitFullScreen() {
        // Cleared even when not in full-screen, so a pending removal never outlives an exit.
        mCurrentRemoveVideoUserId = ""
        if (!MediaViewHolder.getInstance().isInFullScreen) {
            return
        }
        // Removes the render view that initFullScreenParam put at index 0.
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

    /**
     * Level = volume × 100, clamped to 10000, the Drawable level maximum. volumeCount is already a
     * percentage of MAXVOLUME, so 37 gives 3700 and anything at or above 100 gives 10000. A fresh
     * LayerDrawable is set on every update.
     */
    private fun refreshFullscreenVolumeCallback(volumeCount: Int) {
        if (MediaViewHolder.getInstance().isInFullScreen) {
            val visibleFlag =
                requireView().findViewById<ImageView>(R.id.img_fullscreen_mic)
                    .getTag(R.id.visible_flag)
            visibleFlag?.let {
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

    /**
     * message_type 0, 1 and 2 go to logI, logW and logE; other types and the title are ignored.
     * The fade timer restarts only in normal mode, so a cooperation mode that stopped the timer
     * keeps the list hidden.
     */
    private fun processSendMessage(msg: Message) {
        msg.data?.let {
            val content = it.getString("message")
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

            if (MiriRenPS.callingState.mControlMode == NORMAL_MODE) {
                resetHideMessageListTimer()
            }
        }
    }

    /**
     * Fades the list back in if it is hidden, then schedules RESET_HIDE_CTRL_VIEW ten seconds
     * later. The pending message is removed first, so the list hides ten seconds after the latest
     * line.
     */
    private fun resetHideMessageListTimer() {
        XLog.i(TAG, "resetHideMessageListTimer")
        callingHandler?.removeMessages(RESET_HIDE_CTRL_VIEW)

        if (requireView().findViewById<LoggerRecyclerView>(R.id.log_recycler_view)?.isVisible != true) {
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
                // Not scheduled once the activity reports isDestroy.
                if (!(requireActivity() as CallingActivity).isDestroy) {
                    sendMessageDelayed(this, 10000)
                }
            }
        }
    }

    /**
     * Used when a cooperation mode starts: the timer is cancelled and the list fades out at once.
     */
    private fun stopHideMessageListTimer() {
        XLog.i(TAG, "stopHideMessageListTimer")
        callingHandler?.removeMessages(RESET_HIDE_CTRL_VIEW)
        readyHideMessageList()
    }

    // 淡出并隐藏消息列表
    private fun readyHideMessageList() {
        // INVISIBLE rather than GONE keeps the list's space in the layout. The check avoids a
        // second fade of a list that is already hidden.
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
        // Shows the text twice: as a toast and as a warning line (type 1) in the log list.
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
            val msg = it.obtainMessage(Constants.SEND_MESSAGE)
            // A new Bundle is filled on every call.
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("message", message)
            bundle.putInt("message_type", messageType)
            msg.data = bundle
            // Front of the queue, so the line is handled before messages already waiting; it still
            // runs later on the main looper.
            it.sendMessageAtFrontOfQueue(msg)
        }
    }

    /***
     * 发送文件
     * @param filepath String
     */
    private fun sendBoardImageFile(filepath: String) {
        // Marks a board upload, so progress updates keep the bar visible until insertBitmapToBoard
        // clears the flag.
        showProgressBar(true)
        isFileTransferInWhiteBoard = true
        mViewModel.sendBoardImageFile(filepath)
    }

    fun setSlamImageFile(filepath: String) {
        // Uses the synthetic rl_slam property, which needs the view to be inflated.
        rl_slam.setImageFile(filepath)
    }

    /**
     * Hides the toolbar so it stays out of the snapshot, renders cl_graffiti_layout to a bitmap
     * and saves it on the io scheduler. On success it updates the drawing background, recycles the
     * bitmap, posts a save event and uploads the file to the board. Failure shows the toolbar
     * again and logs an error. Nothing happens without an SDK directory or when the bitmap cannot
     * be made.
     */
    fun captureView() {

        val imageFilePath: String =
            MiriRenPS.instance.getSDKFileDir() ?: return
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
                    // An empty saved path counts as failure. The filter then ends the chain, so
                    // the success handler does not run.
                    if (it.isNotEmpty() && ly_graffiti != null) {
                        ly_graffiti?.updateBackground(bitmap)
                    } else {
                        ly_graffiti?.showToolbar()
                        showError("Failed to write file")
                    }
                    it.isNotEmpty()
                }.map {
                    File(it)
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe({ file ->
                    onCaptureFileSaved(bitmap, file)
                    sendBoardImageFile(file.absolutePath)
                }, { error ->
                    error.printStackTrace()
                    ly_graffiti?.showToolbar()
                    showError("Failed to write file")
                })
        // The subscription is added to the activity's CompositeDisposable.
        disposable.addTo((requireActivity() as CallingActivity).compositeDisposable)
    }

    /**
     * Always writes the same file name, so only the latest board survives. Unlike captureView
     * nothing is uploaded; the bitmap is recycled once the file is written.
     */
    private fun autoCaptureLatestBoardImage() {

        val imageFilePath: String =
            MiriRenPS.instance.getSDKFileDir() ?: return
        val channelDir = File(imageFilePath)
        if (!channelDir.exists()) {
            channelDir.mkdirs()
        }
        ly_graffiti?.hideToolbar()
        val bitmap =
            ImageUtils.createBitmapFromView(cl_graffiti_layout, false)?:return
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
        // The handler is cleared and set to null first, so the delayed fade and animation cleanups
        // cannot reach a destroyed fragment. Then drawings and all tiles are dropped.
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
        // Opens the album picker with the app's FileProvider authority. The request code decides
        // where onActivityResult sends the photo: to the board or to the SLAM overlay.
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
        // The view is hidden by a handler post after anim.duration rather than by an animation
        // listener. exitAnimationFlag stays true until then, so showFloatCtrlView waits. When
        // several views run at once, the first cleanup to run clears the shared flag.
        val anim = AnimationUtils.loadAnimation(LeiaBoxUtils.getContext(), id)
        mView?.startAnimation(anim)
        exitAnimationFlag = true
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
        // A Boolean true in the view's tag marks a view that must stay hidden. It is animated but
        // not made visible, and is set GONE again after the animation.
        val anim = AnimationUtils.loadAnimation(LeiaBoxUtils.getContext(), id)
        mView?.startAnimation(anim)
        enterAnimationFlag = true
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
        // Hides only while the right control view is not GONE and there is video. While an enter
        // animation runs, it does nothing. When the controls are visible and the fragment is
        // resumed, the three parts animate out; otherwise they are hidden at once.
        XLog.i(TAG, "hideFloatCtrlView %s", enterAnimationFlag)
        //已经处于会议页面
        in_call_view?.rightControlView?.takeIf{
            //没有mini模式下
            !(in_call_view?.rightControlView?.visibility == View.GONE) &&
                    //底部控制栏没有被隐藏
                    hideBottomBarFlag}?.also {
            if (!enterAnimationFlag) {
                tv_restore_screen?.visibility = View.GONE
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
        // The auto-hide restarts only when there is video and no exit animation is running.
        if (!exitAnimationFlag && gridVideoAdapter.itemCount > 0) {
            startAutoHideCtrlView()
        }
        XLog.i(TAG, "showFloatCtrlView %s", exitAnimationFlag)
        in_call_view?.rightControlView?.apply {
            //按钮全部显示出来了,就禁止操作
            if (this.visibility == View.VISIBLE) return
            //没有在退出动画中
            if (!exitAnimationFlag) {
                // Animates in only from GONE while resumed. From INVISIBLE, or while paused, the
                // views are shown at once.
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

    /**
     * The mode is set to normal before exitSlamMode, so its button refresh sees normal. A removal
     * of the full-screen user that was held back during SLAM is then applied.
     */
    private fun responseExitSlamMode() {
        // 0: no control mode
        MiriRenPS.callingState.mControlMode = NORMAL_MODE
        exitSlamMode(true)
        resetHideMessageListTimer()

        if (mCurrentRemoveVideoUserId.isNotEmpty()) {
            adjustFullscreenState(mCurrentRemoveVideoUserId)
        }
    }

    /**
     * Does nothing without a target id. Full-screen on the target comes first, because
     * enterFullScreen runs processFullScreenChange, which would close the mode if it were already
     * set.
     */
    private fun responseEnterSlamMode(
        ctrlResult: CtrlResult<String>,
        newMode: Boolean = false
    ) {

        if (ctrlResult.btCtrlId.isNullOrEmpty())
            return
        DebugUtils.logI("responseEnterSlamMode beCtrlId:" + ctrlResult.btCtrlId, 1)
        DebugUtils.logI(
            "responseEnterSlamMode selfUserId:" + MiriRenPS.conferenceConfig.selfUserId,
            1
        )

        showProgressBar(false)
        stopHideMessageListTimer()
        enterFullScreen(ctrlResult.btCtrlId!!)
        // For a fresh result, SLAM playback starts only if the local user is the target. Re-entry
        // from processSlamAction passes newMode false and never starts playback.
        if (newMode) {
            enterSlamMode(
                ctrlResult.btCtrlId == MiriRenPS.conferenceConfig.selfUserId,
                true,
                ctrlResult.isMyself
            )
        } else {
            enterSlamMode(false, false, ctrlResult.isMyself)
        }

        initSlamView(ctrlResult)
    }

    /**
     * The colour comes from the local user's position in the channel. The owner of the control
     * result becomes the controlling party, and the target is the current full-screen user.
     */
    private fun initSlamView(ctrlResult: CtrlResult<String>) {
        val myIndex = mViewModel.getMyIndexInChannel()
        rl_slam.setColorIndex(myIndex)
        rl_slam.setControllingParty(ctrlResult.isMyself)
        rl_slam.setBeCtrlUserId(getBeCtrlId())
    }

    // 控制模式: 1 冻结, 2 白板, 3 标注, 4 slam
    private fun transferHost() {
        // Called when control passes to this device: the active overlay is told it now controls.
        // Screen sharing and normal mode have no overlay and are left alone.
        when (MiriRenPS.callingState.mControlMode) {
            FREEZE_MODE -> {
                ly_graffiti.setControllingParty(true)
            }

            WHITEBOARD_MODE -> {
                ly_graffiti.setControllingParty(true)
            }

            MARK_MODE -> {
                rl_pointer.setControllingParty(true)
            }

            SLAM_MODE -> {
                rl_slam.setControllingParty(true)
            }
        }
    }

    /**
     * Any full-screen change while a drawing mode is active closes its overlay locally with
     * ended=false, and the mode stays set. In screen sharing nothing happens; in normal mode only
     * the buttons are refreshed.
     */
    private fun processFullScreenChange() {
        if (MiriRenPS.callingState.mControlMode != NORMAL_MODE) {
            when (MiriRenPS.callingState.mControlMode) {
                FREEZE_MODE -> {
                    exitFreezeMode(false)
                }

                WHITEBOARD_MODE -> {
                    exitWhiteboardMode(false)
                }

                MARK_MODE -> {
                    exitMarkMode(false)
                }

                SLAM_MODE -> {
                    exitSlamMode(false)
                }
            }
        } else {
            refreshOptionBtnState()
        }
    }

    /**
     * Sort keys in order: thumbs-up, favorite == 1, host, self; sortedWith keeps equal users in
     * their old order. For example, a plain host and a favorite guest put the guest first, because
     * favorite is checked before host.
     */
    private fun reOrderUserList() {
        val sortedList = audioUserAdapter.mAudioUserList.sortedWith { first, second ->
            if (first.isThumbsUp && !second.isThumbsUp) {
                -1
            } else if (!first.isThumbsUp && second.isThumbsUp) {
                1
            } else {
                val firstIsFavorite = first.favorite == 1
                val secondIsFavorite = second.favorite == 1
                if (firstIsFavorite && !secondIsFavorite) {
                    -1
                } else if (!firstIsFavorite && secondIsFavorite) {
                    1
                } else {
                    if (first.isHost && !second.isHost) {
                        -1
                    } else if (!first.isHost && second.isHost) {
                        1
                    } else {
                        if (first.isSelf && !second.isSelf) {
                            -1
                        } else if (!first.isSelf && second.isSelf) {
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
        // The member list is rebuilt in the same order by matching userID to leiaID, which drops
        // members that have no avatar.
        val list = sortedList.flatMap { user ->
            audioUserAdapter.mAudioPSCallList.filter { member ->
                user.userID == member.leiaID
            }
        }
        audioUserAdapter.mAudioPSCallList.clear()
        audioUserAdapter.mAudioPSCallList.addAll(list)
        audioUserAdapter.notifyDataSetChanged()
        // The end mask is shown only with more than two members in the strip.
        if (audioUserAdapter.mAudioPSCallList.size > 2) {
            bg_end_mask.visibility = View.VISIBLE
        } else
            bg_end_mask.visibility = View.GONE
    }

    /**
     * Users not in mTotalCallList are ignored entirely. It adds the avatar, re-sorts, adds a tile
     * if video is open, and for a real join (isJoin) with a member name logs a join line that
     * names 'me' for the local user.
     */
    fun joinChannelUser(info: EntityOuterClass.Entity.ChannelUserStateInfo, isJoin: Boolean) {
        val currentUser: MemberRes? =
            MiriRenPS.conferenceConfig.mTotalCallList.find { it.leiaID == info.userID }
        if(currentUser != null){
            val userName = if(info.isSelf) LeiaBoxUtils.getContext()
                .getString(R.string.user_name_me) else currentUser.memberName
            XLog.i(TAG, "JoinChannelUser:${userName}")
            audioUserAdapter.addAvatar(info, currentUser)
            reOrderUserList()
            if (info.isVideoOpen) {
                XLog.i(TAG, "JoinChannelUser addVideoView:" + currentUser.memberName)
                addVideoView(info)
            }
            if (isJoin && currentUser.memberName.isNotEmpty()) {
                sendMessage(
                    null,
                    String.format(getString(R.string.board_message_user_join), userName),
                    0
                )
            }
        }
    }

    fun updateAdapter(avatarEntity: AvatarEntity) {
        audioUserAdapter.updateAvatar(avatarEntity)
    }

    /**
     * Rebuilds all avatars from the session first, then updates this user, or removes the user if
     * no longer a member. The video tile and a device-change line follow.
     */
    fun updateChannelUser(info: EntityOuterClass.Entity.ChannelUserStateInfo) {
        XLog.i(TAG, "updateChannelUser")
        reloadChannelUser()
        val userInfo = MiriRenPS.conferenceConfig.mTotalCallList.find { it.leiaID == info.userID }
        if (userInfo != null) {
            audioUserAdapter.updateAvatar(info, userInfo)
        } else {
            audioUserAdapter.removeAvatar(info)
        }
        reOrderUserList()
        updateVideoView(info)
        sendBoardMediaControlMessage(info)
    }

    /**
     * Removes the avatar and tile. A leave line is logged only when a name is given.
     */
    fun quitChannelUser(info: EntityOuterClass.Entity.ChannelUserStateInfo, quitMemberName: String) {
        XLog.i(TAG, "quitChannelUser:$quitMemberName")
        audioUserAdapter.removeAvatar(info)
        reOrderUserList()
        removeVideoView(info)
        if (quitMemberName.isNotEmpty()) {
            sendMessage(
                null,
                String.format(getString(R.string.board_message_user_leave), quitMemberName),
                0
            )
        }
    }
    /**
     * The mode returns to normal before the overlay closes, so the board snapshot and the button
     * refresh see normal mode.
     */
    private fun responseExitWhiteBoardMode() {
        MiriRenPS.callingState.mControlMode = NORMAL_MODE
        exitWhiteboardMode(true)
        resetHideMessageListTimer()
    }
    /**
     * With no strokes and no board image stored in CallingDataManager, the board is restored from
     * last_exit_save_filename.jpg. Otherwise it loads the stored image and replays the strokes
     * with onRecover after 200 ms.
     */
    private fun responseEnterWhiteBoardMode(ctrlResult: CtrlResult<String>) {
        showProgressBar(false)
        stopHideMessageListTimer()
        enterWhiteboardMode()
        initGraffitiView(ctrlResult, 2)
        DebugUtils.logI("Draw path:", 1)
        if (CallingDataManager.instance.drawDataArray.isEmpty() && CallingDataManager.instance.whiteBoardUri == null) {
            // Nothing drawn yet: restore the board image saved on the last exit
            val channelPath = MiriRenPS.instance.getSDKFileDir() ?: ""
            val filepath = channelPath + File.separator + "last_exit_save_filename.jpg"
            val uri: Uri = FileProvider.getUriForFile(requireActivity(), LeiaBoxUtils.getContext().packageName + ".hileiaps.fileprovider", File(filepath))
            loadLatestBoardBitmap(uri)
        } else {
            CallingDataManager.instance.whiteBoardUri?.let {
                DebugUtils.logI("Draw path:" + CallingDataManager.instance.whiteBoardUri, 1)
                loadLatestBoardBitmap(it)
            }
            callingHandler?.let {
                it.postDelayed({
                    requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti)
                        ?.onRecover()
                }, 200)
            }
        }
    }
    /**
     * Mode first, then an ended exit, which wipes the strokes and may leave full-screen.
     */
    private fun responseExitFreezeMode() {
        MiriRenPS.callingState.mControlMode = NORMAL_MODE
        exitFreezeMode(true)
        resetHideMessageListTimer()
    }
    /**
     * ctrlResult.data is the frozen frame loaded into img_receive. Whether it loads or fails, the
     * overlay is set up for mode 1 and the strokes replay after 200 ms if there are any. Returning
     * false lets Glide set the image, or the error drawable on failure.
     */
    private fun responseEnterFreezeMode(ctrlResult: CtrlResult<String>) {
        showProgressBar(false)
        stopHideMessageListTimer()
        enterFreezeMode()
        mViewModel.viewModelScope.launch {
        }
        HiGlideApp.with(requireActivity())
            .load(ctrlResult.data)
            .skipMemoryCache(true)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    initGraffitiView(ctrlResult, 1)
                    if (CallingDataManager.instance.drawDataArray.isNotEmpty()) {
                        callingHandler?.let {
                            it.postDelayed({
                                requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti)
                                    ?.onRecover()
                            }, 200)
                        }
                    }
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    initGraffitiView(ctrlResult, 1)
                    if (CallingDataManager.instance.drawDataArray.isNotEmpty()) {
                        callingHandler?.let {
                            it.postDelayed({
                                requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti)
                                    ?.onRecover()
                            }, 200)
                        }
                    }
                    return false
                }
            })
            .error(R.drawable.default_img_failed)
            .into(requireView().findViewById<ImageView>(R.id.img_receive))
    }

    // mode 1 is the freeze-frame mode, any other value the whiteboard mode
    private fun initGraffitiView(ctrlResult: CtrlResult<String>, mode:Int) {
        // Colour from the local user's channel position. The owner of the result controls. The
        // background is a side colour for freeze and the board colour otherwise.
        val myIndex = mViewModel.getMyIndexInChannel()
        requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti)
            .setColorIndex(myIndex)
        requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti)
            .setControllingParty(ctrlResult.isMyself)
        requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti)
            .setCurrentMode(mode)
        requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti)
            .initLayoutConfig()
        if (mode == 1) {
            requireView().findViewById<ConstraintLayout>(R.id.cl_graffiti_layout)
                .setBackgroundColor(
                    ActivityCompat.getColor(
                        requireContext(),
                        R.color.empty_side_bg
                    )
                )
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.cl_graffiti_layout)
                .setBackgroundColor(
                    ActivityCompat.getColor(
                        requireContext(),
                        R.color.white_board_bg
                    )
                )
        }
    }
    /**
     * Same order as the other exits: normal mode first, then an ended overlay exit, then any
     * removal that was held back.
     */
    private fun responseExitMarkMode() {
        MiriRenPS.callingState.mControlMode = NORMAL_MODE
        exitMarkMode(true)
        resetHideMessageListTimer()
        if (mCurrentRemoveVideoUserId.isNotEmpty()) {
            adjustFullscreenState(mCurrentRemoveVideoUserId)
        }
    }
    /**
     * Screen sharing has no overlay, so leaving it only refreshes the buttons and applies a
     * held-back removal.
     */
    private fun responseExitScreenSharingMode() {
        MiriRenPS.callingState.mControlMode = NORMAL_MODE
        exitScreenSharingMode()
        resetHideMessageListTimer()
        if (mCurrentRemoveVideoUserId.isNotEmpty()) {
            adjustFullscreenState(mCurrentRemoveVideoUserId)
        }
    }
    /**
     * isMyself says whether the local user is the sharer, which decides the stop label on the
     * button.
     */
    private fun responseEnterScreenSharingMode(ctrlResult: CtrlResult<String>) {
        if (!isAnimating) {
            workbenchExitAnimation()
        }
        stopHideMessageListTimer()
        enterScreenSharingMode(ctrlResult.isMyself)
    }

    /**
     * Does nothing without a target id. Full-screen on the target comes before MARK_MODE is set,
     * for the same reason as SLAM.
     */
    private fun responseEnterMarkMode(ctrlResult: CtrlResult<String>) {
        if (ctrlResult.btCtrlId.isNullOrEmpty()) {
            return
        }
        showProgressBar(false)
        if (!isAnimating) {
            workbenchExitAnimation()
        }
        stopHideMessageListTimer()
        enterFullScreen(ctrlResult.btCtrlId!!)
        enterMarkMode()
        initPointerView(ctrlResult)
    }
    /**
     * Colour from the local user's channel position. The owner of the result controls, and the
     * target is the current full-screen user.
     */
    private fun initPointerView(ctrlResult: CtrlResult<String>) {
        val myIndex = mViewModel.getMyIndexInChannel()
        requireView().findViewById<PointerLayout>(R.id.rl_pointer)
            .setColorIndex(myIndex)
        requireView().findViewById<PointerLayout>(R.id.rl_pointer)
            .setControllingParty(ctrlResult.isMyself)
        requireView().findViewById<PointerLayout>(R.id.rl_pointer)
            .setBeCtrlUserId(getBeCtrlId())
    }

    /**
     * Only board uploads show progress; other transfers leave the bar alone.
     */
    fun progressChanged() {
        if (isFileTransferInWhiteBoard) {
            showProgressBar(true)
        }
    }

    /**
     * Acts only on type 1 messages in whiteboard mode. It ends the upload state, copies the file
     * into the SDK directory and shows it as the board background.
     */
    private fun insertBitmapToBoard(info: EntityOuterClass.Entity.ChannelMsgInfo) {
        if (MiriRenPS.callingState.mControlMode == WHITEBOARD_MODE
            && info.type == 1
        ) {
            isFileTransferInWhiteBoard = false
            val uri = FileProvider.getUriForFile(
                requireActivity(),
                LeiaBoxUtils.getContext().packageName + ".hileiaps.fileprovider",
                File(info.localPath)
            )
            saveNewFile(info.localPath)
            loadLatestBoardBitmap(uri)
        }
    }

    /**
     * Hides the progress bar left by any pending request. Zoom, focus and remote-control results
     * are not logged; others are logged as errors (type 2). A TRANSFER_HOST result makes the
     * active overlay controlling.
     */
    fun processOperationResult(result: ActionResult) {
        showProgressBar(false)
        if (result.type != ActionResult.ACTION_TYPE.ZOOM &&
            result.type != ActionResult.ACTION_TYPE.FOCUS &&
            result.type != ActionResult.ACTION_TYPE.REMOTE_CONTROL
        ) {
            sendMessage(null, result.description ?: "", 2)
        }
        if (result.type == ActionResult.ACTION_TYPE.TRANSFER_HOST) {
            transferHost()
        }
    }

    fun processChannelMsgNotify(info: EntityOuterClass.Entity.ChannelMsgInfo) {
        DebugUtils.logI("processChannelMsgNotify status:" + info.status, 1)
        when (info.status) {
            // sending
            1 -> {
                val message = String.format(
                    LeiaBoxUtils.getContext().getString(R.string.board_message_sending_file),
                    LeiaBoxUtils.getContext().getString(R.string.board_message_myself),
                    info.fileName
                )
                sendMessage(null, message, 0)
            }
            // sent
            2 -> {
                showProgressBar(false)
                val message = String.format(
                    LeiaBoxUtils.getContext().getString(R.string.board_message_send_success),
                    LeiaBoxUtils.getContext().getString(R.string.board_message_myself),
                    info.fileName
                )
                sendMessage(null, message, 0)
                DebugUtils.logI("sendFileEntity:"+info.url)
                // info.url holds JSON for SendFileEntity. Its text, minus its first character, is
                // appended to the global domain string to form the file link for the meeting tag.
                val sendFileEntity = GsonUtils.fromJson(info.url, SendFileEntity::class.java)
                if (sendFileEntity != null) {
                    provideTag(info.fileName, RetrofitUrlManager.getInstance().globalDomain.toString() + sendFileEntity.text.drop(1))
                }
                insertBitmapToBoard(info)
            }
            // sending failed
            3 -> {
                showProgressBar(false)
                val message = String.format(
                    LeiaBoxUtils.getContext().getString(R.string.board_message_send_failed),
                    LeiaBoxUtils.getContext().getString(R.string.board_message_myself),
                    info.fileName
                )
                sendMessage(null, message, 0)
            }
            // Status 4 only shows the progress bar.
            4 -> showProgressBar(true)
            // receiving
            5 -> {
                val message = String.format(
                    LeiaBoxUtils.getContext().getString(R.string.board_message_receiving_file),
                    info.fileName
                )
                sendMessage(null, message, 0)
            }
            // received
            6 -> {
                showProgressBar(false)
                processReceivedFile(info)
            }
            // receiving failed
            7 -> {
                showProgressBar(false)
                val message = String.format(
                    LeiaBoxUtils.getContext().getString(R.string.board_message_receive_failed),
                    info.fileName
                )
                sendMessage(null, message, 0)
            }
        }
    }
    /**
     * With flag 64, adds a 'send file' tag to the meeting record in SpKeyUtil. The record is
     * created from the current conference when the stored content is missing or not JSON. tick is
     * the interval from conference start to now, and the uri JSON is attached only when url is
     * non-empty.
     */
    private fun provideTag(fileName: String, url: String? = null) {
        DebugUtils.logI("provideTag fileName:$fileName,url:$url")
        if (MiriRenPS.instance.hasFlag(64)) {
            var meetingTag: MeetingTagEntity
            val meetingContent = SpKeyUtil.getInstance().getMeetingContent()
            if (!ExtUtils.isNullString(meetingContent) && GsonUtils.isJSON(meetingContent)) {
                meetingTag =  GsonUtils.fromJson(meetingContent, MeetingTagEntity::class.java)
            } else {
                meetingTag = MeetingTagEntity(TargetEntity(MiriRenPS.conferenceConfig.currentConference.id.toString(), MiriRenPS.conferenceConfig.currentConference.creater, "", MiriRenPS.conferenceConfig.currentConference.startTime))
            }
            val clientTime =TimeUtils.getCurTimeString()
            val tick = TimeUtils.getIntervalTime(clientTime,MiriRenPS.conferenceConfig.currentConference.startTime)
            var tagEntity: TagEntity?
            tagEntity = TagEntity("",getString(R.string.send_file),fileName,
                MiriRenPS.currentNo, MiriRenPS.currentName, TimeUtils.getCurTimeString(),
                tick,if (ExtUtils.isNullString(url)) null else "{\"uri\":\"${url}\"}", MiriRenPS.sdkConfig.token)
            meetingTag.tags.add(tagEntity)
            SpKeyUtil.getInstance().setMeetingContent(GsonUtils.toJson(meetingTag))
        }
    }

    // 设置远程视频流类型 大流；小流
    private fun setRemoteVideoStreamType() {
        if (!MiriRenPS.sdkConfig.remoteHighLowStream){
            return
        }
        if (isOpenLowAndHigh && gridVideoAdapter.itemCount >= 1){
            if (gridVideoAdapter.itemCount == 1){
                val userId = (gridVideoAdapter.getUserInfoList()[0] as ChannelUserStateInfo).userID
                MediaEngineHolder.getInstance().mediaEngine?.setRemoteVideoStreamType(userId, 0)
            }else{
                //第一个全屏 或者小窗口展示 其他画面都是窗口展示
                if (!ExtUtils.isNullString(MediaViewHolder.getInstance().fullScreenId)) {
                    MediaEngineHolder.getInstance().mediaEngine?.setRemoteVideoStreamType(MediaViewHolder.getInstance().fullScreenId, 0)
                }
                gridVideoAdapter.getUserInfoList().forEach {
                    val it = it as ChannelUserStateInfo
                    if (it.userID != MediaViewHolder.getInstance().fullScreenId) {
                        MediaEngineHolder.getInstance().mediaEngine?.setRemoteVideoStreamType(it.userID, 1)
                    }
                }
            }
        }
    }

    /**
     * Copies the file into the SDK directory under its own name on the io scheduler; the result is
     * only logged.
     */
    private fun saveNewFile(localPath: String) {
        val disposable = ImageUtils
            .observableSaveFile(
                MiriRenPS.instance.getSDKFileDir(),
                FileUtils.getFileName(localPath),
                localPath
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { path -> DebugUtils.logI("saveNewFile success:$path") },
                { receivedThrows -> XLog.e(TAG, receivedThrows.localizedMessage) })
             ExtUtils.addTo(disposable, (requireActivity() as CallingActivity).compositeDisposable)
    }

    /**
     * Type 1 goes to the whiteboard. Type 2 badges the workbench button (only while the panel is
     * closed) and the receive-file button, plays the sound, logs success and keeps a copy. Other
     * types are ignored.
     */
    private fun processReceivedFile(info: ChannelMsgInfo) {
        when (info.type) {
            1 -> {
                insertBitmapToBoard(info)
            }
            2 -> {
                if (requireView().findViewById<LinearLayout>(R.id.rl_workspace).visibility == View.GONE) {
                    requireView().findViewById<InCallView>(R.id.in_call_view).getWorkbenchButton()?.setBackgroundResource(R.drawable.icon_workspace_msg)
                }
                DebugUtils.logI("processReceivedFile url:${info.url}")
                requireView().findViewById < HiAlphaImageButton >(R.id.btn_receiveFile).setBackgroundResource(R.drawable.icon_receivefile_msg)
                SoundPlayUtil.getInstance(LeiaBoxUtils.getContext()).playReceiveMsgSound()
                val message = String.format(
                    LeiaBoxUtils.getContext().getString(R.string.board_message_receive_success),
                    info.fileName
                )
                sendMessage(null, message, 0)
                val localPath = info.localPath
                saveNewFile(localPath)
            }else -> {

            }
        }
    }

    fun processMarkOperation(mark: SyncMarkNotify) {
        // Draws a mark received from another user on the pointer overlay.
        requireView().findViewById<PointerLayout>(R.id.rl_pointer).addPoint(mark)
    }

    /**
     * Applied only on the device whose stream is being marked. addSlamMarkToLayout runs on the IO
     * dispatcher inside the view model's scope.
     */
    fun addSlamMark(mark: SlamMarkNotify) {
        // 判断是否属于本地用户操作
        if (mark.beControlUserId == LeiaBoxEngine.getInstance().accountManager().userInfo.userID) {
            mViewModel.viewModelScope.launch {
                withContext(Dispatchers.IO) {
                    this@CallingVideoFragment.addSlamMarkToLayout(mark)
                }
            }
        }
    }

    /**
     * 处理接收到的画笔数据
     */
    fun processDrawLiveData(drawData: DrawDataWebNotify) {
        // Draws one received stroke on the shared drawing overlay.
        requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti).onOnePath(drawData)
    }

    fun processClearDraw() {
        // 步骤如下：
        // 1.清除涂鸦
        // 2.判断是否处于只看冻屏的阶段，如果处于此应用，清除掉图片
        requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti).onRemoveAll()
        if (MiriRenPS.callingState.mControlMode == WHITEBOARD_MODE) {
            HiGlideApp.with(LeiaBoxUtils.getContext()).clear(requireView().findViewById<ImageView>(R.id.img_receive))
        }
    }

    fun processRevokeDraw(drawDataArray: DrawDataArrayNotify) {
        // Takes back the received strokes.
        requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti).onRevoke(drawDataArray)
    }

    /**
     * 处理屏幕共享的消息
     */
    fun processScreenSharing(ctrlResult: CtrlResult<String>) {
        // Type 4 is the screen-sharing control, as in processCtrlLiveData. Only the local sharer
        // sees the stop banner.
        if (ctrlResult.type == 4 && ctrlResult.isMyself) {
            if (ctrlResult.status) {
                requireView().findViewById<TextView>(R.id.txt_stop_screensharing).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.txt_stop_screensharing).visibility = View.GONE
            }
        }
    }

    /**
     * Central entry for control changes: type 0 whiteboard, 1 mark, 2 freeze, 3 SLAM, 4 screen
     * sharing (only when needScreenShare). Status true enters and false exits, and a log line
     * follows both. Other types change nothing but the stored result.
     */
    fun processCtrlLiveData(ctrlResult: CtrlResult<String>) {
        DebugUtils.logI("processCtrlLiveData:" + ctrlResult.type + ',' + ctrlResult.status, 1)
        // Keeps only an active result, so the process*Action methods can re-enter it. Any exit
        // clears it.
        mCurModeCtrlResult = if (ctrlResult.status) ctrlResult else null
        when (ctrlResult.type) {
            0 -> {
                if (ctrlResult.status) {
                    responseEnterWhiteBoardMode(ctrlResult)
                } else {
                    responseExitWhiteBoardMode()
                }
                sendBoardCooperationMessage(ctrlResult, WHITEBOARD_MODE)
            }
            1 -> {
                if (ctrlResult.status) {
                    responseEnterMarkMode(ctrlResult)
                } else {
                    responseExitMarkMode()
                }
                sendBoardCooperationMessage(ctrlResult, MARK_MODE)
            }
            2 -> {
                if (ctrlResult.status) {
                    responseEnterFreezeMode(ctrlResult)
                    XLog.i(TAG, "url %s", ctrlResult.data)
                } else {
                    responseExitFreezeMode()
                }
                sendBoardCooperationMessage(ctrlResult, FREEZE_MODE)
            }
            3 -> {
                if (ctrlResult.status) {
                    responseEnterSlamMode(ctrlResult,true)
                } else {
                    responseExitSlamMode()
                }
                sendBoardCooperationMessage(ctrlResult, SLAM_MODE)
            }
            4 ->
            // 屏幕共享
                if (MiriRenPS.sdkConfig.needScreenShare) {
                    if (ctrlResult.status) {
                        responseEnterScreenSharingMode(ctrlResult)
                    } else {
                        responseExitScreenSharingMode()
                    }
                    sendBoardCooperationMessage(ctrlResult, SCREENSHARING_MODE)
                }
        }
    }

    /**
     * Matches each speaker to an avatar by userID, and uid 0 matches the local user. The volume
     * becomes a percentage of MAXVOLUME, so half of MAXVOLUME gives 50, and is posted with the
     * avatar's index at the front of the handler queue.
     */
    fun onAudioVolumeIndication(speakers: List<MediaAudioVolumeInfo>) {
        for (audioVolumeInfo in speakers){
            for (audioUser in audioUserAdapter.mAudioUserList.withIndex()) {
                val mChannelUserStateInfo = audioUser.value as ChannelUserStateInfo
                if (mChannelUserStateInfo.userID.equals(audioVolumeInfo.uid.toString())) {
                    val msg = Message()
                    msg.what = Constants.MESSAGE_NOTIFY_VOLUME
                    msg.arg1 = audioVolumeInfo.volume * 100 / AbstractMediaEngine.MAXVOLUME
                    msg.arg2 = audioUser.index
                    callingHandler?.sendMessageAtFrontOfQueue(msg)
                } else if (audioVolumeInfo.uid.toInt() == 0){
                    if (mChannelUserStateInfo.isSelf){
                        val msg = Message()
                        msg.what = Constants.MESSAGE_NOTIFY_VOLUME
                        msg.arg1 = audioVolumeInfo.volume * 100 / AbstractMediaEngine.MAXVOLUME
                        msg.arg2 = audioUser.index
                        callingHandler?.sendMessageAtFrontOfQueue(msg)
                    }
                }
            }
        }
    }

    fun addAllAvatar(channelUserData: ChannelUserData?) {
        // Null data is ignored.
        channelUserData?.let {
            audioUserAdapter.addAllAvatar(
                channelUserData,
                MiriRenPS.conferenceConfig.mTotalCallList
            )
        }
    }

    /**
     * 当前是否 在共享桌面状态
     */
    internal fun isShareScreenHandle(userId: String): Boolean {
        // True only while a screen share by another user is active, and only on API 24 or later.
        if (null!= mCurModeCtrlResult){
            if (mCurModeCtrlResult!!.type == 4 && userId != MiriRenPS.conferenceConfig.selfUserId) {
                if (mCurModeCtrlResult!!.ownerId == userId && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Attaches a gesture helper to the render view and rebinds the restore button to this helper,
     * so the button only resets the view set most recently.
     */
    private fun setSurfaceViewEvent(userId: String, mediaView: MediaView, isFullScreen: Boolean = true) {
        val renderView = mediaView.renderView
        val parentView = mediaView.parentView
        val surfaceViewGestureHelper = SurfaceViewGestureHelper(renderView, parentView, CallingVideoFragmentSurfaceViewGestureHelper(isFullScreen,this,userId,mediaView))
        requireView().findViewById<TextView>(R.id.tv_restore_screen).setOnClickListener {
            // 还原画面的缩放和位移
            surfaceViewGestureHelper.reset()
            requireView().findViewById<TextView>(R.id.tv_restore_screen).visibility = View.GONE
        }
    }

    /**
     * The weak reference lets the fragment be collected while messages are waiting. Messages for a
     * collected fragment are dropped.
     */
    private class CallingHandler(videoFragment: CallingVideoFragment) : Handler(Looper.getMainLooper()) {
        private val mActivity: WeakReference<CallingVideoFragment>

        init {
            mActivity = WeakReference(videoFragment)
        }

        override fun handleMessage(msg: Message) {
            val fragment = mActivity.get()
            if (fragment != null) {
                when (msg.what) {
                    RESET_HIDE_CTRL_VIEW -> fragment.readyHideMessageList()
                    // Skipped once the activity is finishing. The Bundle payload makes
                    // notifyItemChanged a partial rebind. arg2 indexes the avatar list, and the
                    // grid tile is found by that user's id.
                    Constants.MESSAGE_NOTIFY_VOLUME -> if (!fragment.requireActivity().isFinishing) {
                        val bundle = Bundle()
                        bundle.putInt("volumeProgress", msg.arg1)
                        val speakerId = fragment.audioUserAdapter.mAudioUserList.getOrNull(msg.arg2)?.userID
                        if (speakerId != null && speakerId == MediaViewHolder.getInstance().fullScreenId) {
                            fragment.refreshFullscreenVolumeCallback(msg.arg1)
                        }
                        fragment.audioUserAdapter.notifyItemChanged(msg.arg2, bundle)
                        val gridIndex = fragment.gridVideoAdapter.getUserInfoList().indexOfFirst { it.userID == speakerId }
                        if (gridIndex != -1) {
                            fragment.gridVideoAdapter.notifyItemChanged(gridIndex, bundle)
                        }
                    }
                    Constants.CLICK_COUNT -> {
                        // A single tap within the delay toggles the floating controls
                        if (fragment.clickCount == 1) {
                            fragment.toggleFloatCtrlView(false)
                        }
                        fragment.clickCount = 0
                    }
                    Constants.SEND_MESSAGE -> fragment.processSendMessage(msg)
                }
            }
        }
    }

    /**
     * Only the first selected photo is used. Board photos are compressed with Luban before upload,
     * while SLAM photos go to the overlay uncompressed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        DebugUtils.logI("$TAG onActivityResult:$requestCode,$resultCode", 1)
        when (requestCode) {
            // A picked file is sent through the view model when a path comes back; a cancelled
            // pick does nothing.
            Constants.CHOOSE_FILE_REQUEST_CODE -> if (resultCode == Activity.RESULT_OK) {
                val filePath = data?.getStringExtra("path")
                XLog.i(TAG, "filePath: %s", filePath)
                filePath?.let {
                    mViewModel.sendFile(it)
                }
            }
            Constants.CHOOSE_PHOTO_REQUEST_CODE -> if (resultCode == Activity.RESULT_OK) {
                val resultPhotoList = data?.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
                if (resultPhotoList != null) {
                    XLog.i(TAG, "imgPath: %s", resultPhotoList[0].uri)
                    if (resultPhotoList[0].uri != null) {
                        val photoFile = FileUtils.uriToFile(resultPhotoList[0].uri, requireContext())
                        if (photoFile != null) {
                            val comFile = Luban.with(requireContext()).get(photoFile.absolutePath).absolutePath
                            sendBoardImageFile(comFile)
                        }
                    }
                }
            }
            Constants.CHOOSE_SLAM_PHOTO_REQUEST_CODE -> if (resultCode == Activity.RESULT_OK) {
                val resultPhotoList = data?.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
                if (resultPhotoList != null) {
                    XLog.i(TAG, "slam select imgPath: %s", resultPhotoList[0].uri)
                    if (resultPhotoList[0].uri != null) {
                        val photoFile = FileUtils.uriToFile(resultPhotoList[0].uri, requireContext())
                        if (photoFile != null) {
                            requireView().findViewById<SlamLayout>(R.id.rl_slam).setImageFile(photoFile.absolutePath)
                            XLog.i(TAG, "slam select imgPath: %s", photoFile.absolutePath)
                        }
                    }
                }
            }
        }
    }

    fun clearVideo() {
        // Drops every tile without touching MediaViewHolder's render views.
        gridVideoAdapter.removeAllVideoView()
    }

    /**
     * Returns false, so scrolling and tile taps still work. Each ACTION_DOWN queues a CLICK_COUNT
     * check 400 ms later. Two taps 200 ms apart leave clickCount at 2 when the first check runs,
     * so nothing toggles and the count resets.
     */
    private fun onRegisterTouch(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_DOWN) {
            clickCount++
            callingHandler?.sendEmptyMessageDelayed(Constants.CLICK_COUNT, 400L)
        }
        return false
    }

    private fun onHideFloatCtrlRunnable() {
        hideFloatCtrlView()
    }

    private fun onCaptureNameReady(it: Bitmap,t:String): Boolean {
        if (TextUtils.isEmpty(t)) {
            if (!it.isRecycled) {
                it.recycle()
            }
            requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti)?.showToolbar()
            ToastUtils.show(R.string.label_save_file_failed)
        }
        return !TextUtils.isEmpty(t)
    }

    private fun onCapturePathToFile(t:String):File{
        return File(t)
    }

    /**
     * Runs after the snapshot was saved: the bitmap is recycled, the toolbar returns and a
     * PictureSaveEvent carries the saved path.
     */
    private fun onCaptureFileSaved(it: Bitmap, t:File) {
        if (!it.isRecycled) {
            it.recycle()
        }
        requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti)?.showToolbar()
        CysavanEvent.get().post(PictureSaveEvent(t.absolutePath, 0))
        ToastUtils.show(R.string.label_save_file_success)
    }

    private fun onCaptureError(t:Throwable) {
        requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti)?.showToolbar()
        if (t is FileNotFoundException) {
            ToastUtils.show(LeiaBoxUtils.getContext().getString(R.string.label_save_file_failed))
        }
    }

    private fun onAutoCaptureNameReady(bitmap: Bitmap, t: String): Boolean {
        if (TextUtils.isEmpty(t)) {
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
            requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti)?.showToolbar()
        }
        return !TextUtils.isEmpty(t)
    }
    private fun onAutoCapturePathToFile(t:String):File{
        return File(t)
    }
    private fun onAutoCaptureFileSaved(bitmap: Bitmap, t: File) {
        if (!bitmap.isRecycled) {
            bitmap.recycle()
        }
        requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti)?.showToolbar()
        requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti).clearData()
    }

    private fun onAutoCaptureError(it: Throwable) {
        requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti)?.showToolbar()
        requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti).clearData()
        if (it is FileNotFoundException) {
            ToastUtils.show(LeiaBoxUtils.getContext().getString(R.string.label_save_file_failed))
        }
    }

    private fun onExitAnimationEnd(it: View?) {
        exitAnimationFlag = false
        it?.visibility = View.GONE
        it?.clearAnimation()
    }

    private fun onEnterAnimationEnd(it: View?) {
        enterAnimationFlag = false
        it?.clearAnimation()
    }

    private fun onWhiteBoardRecover() {
        requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti)?.onRecover()
    }

    private fun onNewPathReceived(t: String?) {
        DebugUtils.logI("received new path:$t", 1)
    }

    private fun onNewFileError(receivedThrows:Throwable) {
        Log.e(TAG, "received File Error:" + receivedThrows.localizedMessage)
    }

    /**
     * Remote actions go through the current call session. Flashlight and camera need the target's
     * video on, while hang-up does not. Each action is also reported through showError, as a toast
     * and a log line.
     */
    private fun onRemoteControlItemClick(it: Enums.RemoteControlType?, info: EntityOuterClass.Entity.ChannelUserStateInfo){
        XLog.d(TAG, "RemoteControlDialog onItemClick : %s", it)

        when (it) {
            Enums.RemoteControlType.RCFlashLight -> {
                if (info.isVideoOpen) {
                    isRemoteControlFlashlight = !isRemoteControlFlashlight
                    showError(String.format(LeiaBoxUtils.getContext().getString(R.string.label_remote_switchflashlight),
                            info.userName))
                    LeiaBoxEngine.getInstance().callManager().curCallSession
                            ?.switchLight(info.userID, isRemoteControlFlashlight)
                } else {
                    showError(String.format(
                            LeiaBoxUtils.getContext().getString(R.string.label_remote_control_hint), info.userName))
                }
            }
            Enums.RemoteControlType.RCCamera -> {
                if (info.isVideoOpen) {
                    showError(String.format(LeiaBoxUtils.getContext().getString(R.string.label_remote_switchcamera),
                            info.userName))
                    LeiaBoxEngine.getInstance().callManager().curCallSession
                            ?.switchRemoteCamera(info.userID)
                } else {
                    showError(String.format(
                            LeiaBoxUtils.getContext().getString(R.string.label_remote_control_hint), info.userName))
                }
            }
            Enums.RemoteControlType.RCHangUp -> {
                showError(String.format(LeiaBoxUtils.getContext().getString(R.string.label_remote_endcall),
                        info.userName))
                LeiaBoxEngine.getInstance().callManager().curCallSession
                        ?.hangup(info.userID)
            }
            else -> {
            }
        }
    }

    private fun onSurfaceViewEvent(surfaceViewGestureHelper:SurfaceViewGestureHelper,view:View?){
        val clFullScreen = requireView().findViewById<ConstraintLayout>(R.id.cl_full_screen)
        if (clFullScreen.visibility == View.VISIBLE) {
            surfaceViewGestureHelper.reset()
        } else {
            gridVideoAdapter.data.forEach {
                (it.videoView.tag as? SurfaceViewGestureHelper)?.reset()
            }
        }
        requireView().findViewById<TextView>(R.id.tv_restore_screen).visibility = View.GONE
    }

}
