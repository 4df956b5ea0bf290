package com.cysavan.presentation.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.entity.proto.Sync
import com.miriren.common.manager.CallSession
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.mediaengine.MediaViewHolder
import com.cysavan.presentation.listener.RecyclerViewMultiClickListener
import com.cysavan.presentation.ui.activity.CallingActivity
import com.cysavan.presentation.ui.adapter.AudioUserAdapter
import com.cysavan.presentation.ui.adapter.DevicesListAdapter
import com.cysavan.presentation.ui.adapter.GridVideoAdapter
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.presentation.ui.viewmodel.InCallViewModel
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.presentation.ui.widget.HiAlphaImageTextButton
import com.cysavan.presentation.ui.widget.call.InCallView
import com.cysavan.presentation.ui.widget.dialog.ControlDialog
import com.cysavan.presentation.ui.widget.media.GraffitiLayout
import com.cysavan.presentation.ui.widget.media.PointerLayout
import com.cysavan.presentation.ui.widget.media.SlamLayout
import com.cysavan.publiclib.entity.FileErrorType
import com.cysavan.publiclib.entity.SlamAssetEntity
import com.cysavan.publiclib.entity.reqresult.CtrlResult
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.utils.FileUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.ScreenUtils
import kotlinx.coroutines.launch
import kotlin.LazyThreadSafetyMode

open class CallingVideoFragment : BaseLazyFragment(false) {

    override var TAG: String = "CallingVideoFragment"

    companion object {
        fun newInstance() = CallingVideoFragment()

    }
    /**
     * With one video tile or none there is no full-screen view to leave, so back does nothing
     * here.
     */
    fun onBackPressed() {
        val gridSize = gridVideoAdapter.getUserInfoList().size
        if (gridSize <=1) return
        if (MediaViewHolder.getInstance().isInFullScreen()) {
            exitFullScreen()
        }
    }
    /**
     * This requires the host activity to be a CallingActivity, otherwise the cast throws. It is
     * resolved on first use and must not be touched before the fragment is attached.
     */
    private val mViewModel: InCallViewModel by lazy {
        (requireActivity() as CallingActivity).mViewModel
    }

    /**
     * NONE skips locking, so this and the grid adapter must only be accessed from one thread.
     */
    private val audioUserAdapter: AudioUserAdapter by lazy(LazyThreadSafetyMode.NONE) { AudioUserAdapter() }

    private val gridVideoAdapter: GridVideoAdapter by lazy(LazyThreadSafetyMode.NONE) { GridVideoAdapter() }

    private var isFileTransferInWhiteBoard = false
    private var isFullscreenMode = false

    /**
     * 当前模式控制结果
     */
    private var mCurModeCtrlResult: CtrlResult<String>? = null

    private var isRemoteControlFlashlight = false

    private var clickCount = 0

    private var curTranslationX: Float = 0f

    private var isAnimating = false

    // 模式控制的时候移除视图的userId
    private var mCurrentRemoveVideoUserId: String = ""

    // 自身主讲人展示
    private var isSelfScreenShareRunning = false

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    private var mHandler: Handler = Handler()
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

    private val bundle = Bundle()

    // 退出全屏转场动画标志
    @Volatile
    private var exitAnimationFlag = false

    @Volatile
    private var enterAnimationFlag = false

    private var hideBottomBarFlag = false
    private var isOpenLowAndHigh: Boolean = false //开启高低画质
    private var controlDialog: ControlDialog? = null

    private val mAvatarClickListener = object : RecyclerViewMultiClickListener.SimpleOnItemClickListener() {}

    private val mRemoteControlDialogListener = ControlDialog.OnClickListener { controlType, channelInfo ->
        onRemoteControlDialog(controlType, channelInfo)
    }

    override fun getLayoutId(): Int {
        // 宽取长边，高取短边
        val screenSize = ScreenUtils.getScreenSize(LeiaBoxUtils.getContext())
        // The long side is always treated as width and the short side as height, so the result is
        // the same in portrait and landscape.
        val (length, width) = if (screenSize[0] > screenSize[1]) screenSize[0] to screenSize[1]
        else screenSize[1] to screenSize[0]
        XLog.i(TAG,"screen width-%d , height-%d",length,width)
        // The layout is chosen by aspect ratio, using integer multiplication instead of division.
        // 2560x1600 gives 23040 < 25600, so it takes the tablet layout with a 2560x1440 grid cell.
        // 1920x1080 gives 17280 = 17280, which is not less, so exactly 16:9 takes the normal
        // layout. This also writes the static GridVideoAdapter sizes as a side effect.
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
        requireView().findViewById<InCallView>(R.id.in_call_view)?.slamButton?.visibility =
            if (MiriRenPS.getInstance().hasFlag(4)) View.VISIBLE else View.GONE
        requireView().findViewById<InCallView>(R.id.in_call_view)?.markButton?.visibility =
            if (MiriRenPS.getInstance().hasFlag(8)) View.VISIBLE else View.GONE
        requireView().findViewById<InCallView>(R.id.in_call_view)?.freezeButton?.visibility =
            if (MiriRenPS.getInstance().hasFlag(16)) View.VISIBLE else View.GONE
        requireView().findViewById<InCallView>(R.id.in_call_view)?.floatWindowsButton?.visibility =
            if (MiriRenPS.getInstance().hasFlag(2)) View.VISIBLE else View.GONE
        requireView().findViewById<InCallView>(R.id.in_call_view)?.workbenchButton?.visibility =
            if (!MiriRenPS.getExternalConfig().getHideWorkbench()) View.VISIBLE else View.GONE
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_whiteboard)?.visibility =
            if (MiriRenPS.getInstance().hasFlag(32)) View.VISIBLE else View.GONE
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)?.visibility =
            if (MiriRenPS.getSDKConfig().needScreenShare) View.VISIBLE else View.GONE
        // The workspace offset is read once here and falls back to 0 when the workspace view is
        // absent.
        curTranslationX = requireView().findViewById<ConstraintLayout>(R.id.incall_workspace)?.translationX?:0f
        // The handler is created only after the view exists.
        callingHandler = CallingHandler(this)
    }

    /**
     * This is the counterpart of initTalkingMenuBtnState. It is applied from initData only when
     * the call type is 1.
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
     * Slam, mark and freeze go through their refresh functions, so their state follows the current
     * mode. Whiteboard and screen share are enabled unconditionally.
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

    override fun initData() {
        // 全员禁声
        if (MiriRenPS.getSDKConfig().getCurrentInfo().no == MiriRenPS.getConferenceConfig().getCurrentConference().creater
            && MiriRenPS.getInstance().hasFlag(128)){
            requireView().findViewById<HiAlphaImageButton>(R.id.btn_mute_all).visibility = View.VISIBLE
        }
        initAvatarRecyclerView()
        initMessageList()
        // 初始化禁用按钮
        if (MiriRenPS.getCallingState().getCallType() == 1) {
            initCallingMenuBtnState()
        }
    }

    fun loadChannelVideoView(userStateInfo: EntityOuterClass.Entity.ChannelUserStateInfo) {
        XLog.i(TAG,"loadChannelVideoView")
        // Users whose sessionState is not 4 are ignored. Users with video closed get no view, and
        // nothing is removed here.
        if (userStateInfo.sessionState != 4) return
        if (userStateInfo.isVideoOpen) {
            addVideoView(userStateInfo)
        }
    }

    /**
     * 重新加载会话中的频道用户头像
     */
    private fun reloadChannelUser() {
        // This returns silently when the session id no longer maps to a session.
        val callSession: CallSession =
            LeiaBoxEngine.getInstance().callManager().getSessionById(mViewModel.sessionId) ?: return
        val atedIdList=MiriRenPS.getConferenceConfig().getMTotalCallList()
        audioUserAdapter.addAllAvatar(callSession.channelUserData,atedIdList)
    }

    override fun initListener() {
        registerOnClickListener()
        registerPointerEventListener()
        registerGraffitiEventListener()
        registerSlamEventListener()
    }

    private fun registerPointerEventListener() {
        requireView().findViewById<PointerLayout>(R.id.rl_pointer).setPointerListener(object : PointerLayout.PointerListener {
            override fun onPoint(mark: Sync.CSync.SyncMarkNotify) {
                mViewModel.mark(mark)
            }

            // The host ends mark mode through the view model. Other users only leave it locally.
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
        requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti).setEventListener(object : GraffitiLayout.GraffitiEventListener {
            override fun onFree(mode: Int, isHost: Boolean) {
                // Only modes 1 and 2 are handled; any other mode is ignored.
                when(mode){
                    1 -> {
                        if (isHost) {
                            mViewModel.switchFreeze(LeiaBoxUtils.getContext(), false, "")
                        } else {
                            exitFreezeMode(false)
                        }
                    }
                    2 -> {
                        if (isHost) {
                            mViewModel.switchBoard(false)
                        } else {
                            exitWhiteboardMode(false)
                        }
                    }
                }
            }

            override fun onTransferImage() {
                sendImageMessage(666)
            }

            override fun onCaptureCurrentView() {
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
                // The received image is cleared only in control mode 2. In other modes clear
                // removes drawn data only.
                if(MiriRenPS.getCallingState().mControlMode==2){
                    // 清除接收到的图片
                    HiGlideApp.with(this@CallingVideoFragment).clear(requireView().findViewById<ImageView>(R.id.img_receive))
                }
            }
        })
    }

    private fun registerSlamEventListener() {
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
                val myUserId = LeiaBoxEngine.getInstance().accountManager().userInfo.userID
                // The work runs in the view model's scope, not the fragment's. The save and the
                // later switchSlam call continue even if this fragment's view is gone.
                mViewModel.viewModelScope.launch {
                    val assetEntity = SlamAssetEntity(beCtrlUserId, myUserId)
                    assetEntity.assetName = FileUtil.getSlamMapName()
                    assetEntity.assetSuffix = "zip"
                    val canCreate = mViewModel.checkValidAsset(LeiaBoxUtils.getContext(), assetEntity)
                    if (canCreate.canCreate) {
                        // Slam mode is left only from the completion callback, after the scene has
                        // been created and saved.
                        mViewModel.createAndSaveScene(LeiaBoxUtils.getContext(), assetEntity){
                            mViewModel.viewModelScope.launch {
                                val ctrlResult = mViewModel.switchSlam(LeiaBoxUtils.getContext(), false, beCtrlUserId)
                                analyticalCtrlResult(ctrlResult is CtrlResult.Success<*>, ctrlResult.code)
                            }
                        }
                    } else {
                        // The default message covers any error code not listed below. The
                        // MAX_FILE_NUM branch sets the same text as the default.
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
                        // The dialog is skipped when the fragment is no longer attached. In that
                        // case slam mode stays on.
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
                sendImageMessage(667)
            }

            // As in the other listeners, the host switches the mode off through the view model,
            // and others exit locally.
            override fun onFree(isHost: Boolean, beCtrlUserId: String) {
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
        // This refreshes every option button plus the full-screen exit icon after a mode change.
        refreshSlamBtnState()
        refreshFreezeBtnState()
        refreshMarkBtnState()
        refreshWhiteBtnState()
        showImgFullScreenExit()
        refreshScreenShareBtnState()
    }

}
