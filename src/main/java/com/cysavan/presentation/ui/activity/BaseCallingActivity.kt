/*
 * Base for in-call screens. It prepares a landscape window that can show over the lock screen,
 * subscribes a fixed set of LiveDataBus channels with forever observers, and turns each event into
 * calls on abstract hooks that subclasses implement to draw the UI. Shared call state lives in the
 * MiriRenPS singletons (callingState, conferenceConfig), which this class reads and writes as
 * events arrive. Setup is spread over the BaseActivity overrides initView, initData, initListener
 * and requestData. Avatar lookups, member refreshes and invitations are chained through two view
 * models whose results are observed here. Teardown runs once through destroyCallingActivity, which
 * removes every forever observer.
 */
package com.cysavan.presentation.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.activity.viewModels
import androidx.annotation.CallSuper
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.entity.proto.Sync
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.hileiaps.floatview.CysavanFloat
import com.cysavan.hileiaps.floatview.enums.ShowPattern
import com.cysavan.hileiaps.floatview.enums.SidePattern
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.MiriRenPSManager
import com.cysavan.hileiaps.manager.core.EventManager
import com.cysavan.hileiaps.manager.core.FREEZE_MODE
import com.cysavan.hileiaps.manager.core.MARK_MODE
import com.cysavan.hileiaps.manager.core.NORMAL_MODE
import com.cysavan.hileiaps.manager.core.SCREENSHARING_MODE
import com.cysavan.hileiaps.manager.core.SLAM_MODE
import com.cysavan.hileiaps.manager.core.WHITEBOARD_MODE
import com.cysavan.hileiaps.manager.enums.ConferenceUserState
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.net.model.AvatarEntity
import com.cysavan.hileiaps.net.model.MeetingTagEntity
import com.cysavan.hileiaps.net.model.MemberResultResponse
import com.cysavan.hileiaps.net.model.TagEntity
import com.cysavan.hileiaps.net.model.TargetEntity
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.hileiaps.utils.ExtUtils
import com.cysavan.hileiaps.utils.RomUtils
import com.cysavan.publiclib.utils.StringUtils
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.mediaengine.MediaViewHolder
import com.cysavan.mediaengine.entity.MediaAudioVolumeInfo
import com.cysavan.mediaengine.entity.NetworkLost
import com.cysavan.presentation.Constants
import com.cysavan.presentation.service.CallingDataManager
import com.cysavan.presentation.service.FloatVideoWindowService
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.ComingCallViewModel
import com.cysavan.presentation.ui.viewmodel.InCallViewModel
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.publiclib.base.AppManager
import com.cysavan.publiclib.bgstart.impl.BgStart
import com.cysavan.publiclib.entity.media.ActionResult
import com.cysavan.publiclib.entity.reqresult.CtrlResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.GsonUtils
import com.cysavan.publiclib.utils.HandlerUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.OnMultiClickListener
import com.cysavan.publiclib.utils.SoundPlayUtil
import com.cysavan.publiclib.utils.SpKeyUtil
import com.cysavan.publiclib.utils.TimeUtils
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.cysavan.publiclib.utils.FileUtils
import kotlinx.coroutines.CoroutineScope
import java.io.File

/**
 * Subclasses supply the abstract hooks declared after requestPermissionList. The inner observer
 * classes call those hooks, some of them only after updating callingState or showing a message
 * first.
 */
abstract class BaseCallingActivity : BaseActivity() {
    /**
     * Request code for the overlay-permission settings screen. When the user returns,
     * onActivityResult matches it and resumes either minimising into the floating window or
     * showing the screen-share float.
     */
    private val REQ_PERMISSION_OVERLAY = 20

    /**
     * Shared with subclasses. It is added as a lifecycle observer in initData, and its memberList
     * and inviteMemberResult LiveData are observed in registerForeverObserver.
     */
    val mViewModel: InCallViewModel by viewModels()
    /**
     * Used only for avatar fetches; its result LiveData drives the one-at-a-time avatar chain in
     * registerForeverObserver.
     */
    private val mAvatarViewModel: ComingCallViewModel by viewModels()
    /**
     * Each observer is created once on first use and then kept, so the instance passed to
     * observeForever is the same one later passed to removeObserver. LazyThreadSafetyMode.NONE
     * does no locking, which holds because registration and removal both run from activity
     * callbacks on the main thread.
     */
    private val mJoinChannelObserver by lazy(LazyThreadSafetyMode.NONE) {
        JoinChannelUserStateDataObserver()
    }
    private val mUpdateChannelObserver by lazy(LazyThreadSafetyMode.NONE) {
        UpdateChannelUserStateDataObserver()
    }
    private val mQuitChannelObserver by lazy(LazyThreadSafetyMode.NONE) {
        QuitChannelUserStateDataObserver()
    }
    private val mSessionStateObserver by lazy(LazyThreadSafetyMode.NONE) {
        SessionStateDataObserver()
    }
    private val mCtrlLiveDataObserver by lazy(LazyThreadSafetyMode.NONE) {
        CtrlLiveDataObserver()
    }
    private val mChannelMsgLiveDataObserver by lazy(LazyThreadSafetyMode.NONE) {
        ChannelMsgLiveDataObserver()
    }
    private val mSyncMarkLiveDataObserver by lazy(LazyThreadSafetyMode.NONE) {
        SyncMarkLiveDataObserver()
    }
    private val mSlamMarkLiveDataObserver by lazy(LazyThreadSafetyMode.NONE) {
        SlamMarkLiveDataObserver()
    }
    private val mDrawLiveDataObserver by lazy(LazyThreadSafetyMode.NONE) {
        DrawLiveDataObserver()
    }
    private val mDrawRevokeLiveDataObserver by lazy(LazyThreadSafetyMode.NONE) {
        DrawRevokeLiveDataObserver()
    }
    private val mDrawClearLiveDataObserver by lazy(LazyThreadSafetyMode.NONE) {
        DrawClearLiveDataObserver()
    }
    private val mProgressLiveDataObserver by lazy(LazyThreadSafetyMode.NONE) {
        ProgressLiveDataObserver()
    }
    private val mOperationResultLiveDataObserver by lazy(LazyThreadSafetyMode.NONE) {
        OperationResultLiveDataObserver()
    }
    private val mSlamMarkUpdateObserver by lazy(LazyThreadSafetyMode.NONE) {
        SlamMarkUpdateObserver()
    }
    private val mCameraStatusLiveDataObserver by lazy(LazyThreadSafetyMode.NONE) {
        CameraStatusLiveDataObserver()
    }
    private val mScreenShareLiveDataObserver by lazy(LazyThreadSafetyMode.NONE) {
        ScreenShareLiveDataObserver()
    }
    private val mRTCSetupLiveDataObserver by lazy(LazyThreadSafetyMode.NONE) {
        RTCSetupLiveDataObserver()
    }
    private val mMicStatusLiveDataObserver by lazy(LazyThreadSafetyMode.NONE) {
        MicStatusLiveDataObserver()
    }
    private val mSpeakerStatusLiveDataObserver by lazy(LazyThreadSafetyMode.NONE) {
        SpeakerStatusLiveDataObserver()
    }
    private val mScanLiveDataObserver by lazy(LazyThreadSafetyMode.NONE) {
        ScanLiveDataObserver()
    }
    private val mCooperationInfoObserver by lazy(LazyThreadSafetyMode.NONE) {
        CooperationObserver()
    }
    private val mEnterCallStatusObserver by lazy(LazyThreadSafetyMode.NONE) {
        EnterCallStatusObserver()
    }
    private val mMediaAudioVolumeObserver by lazy(LazyThreadSafetyMode.NONE) {
        MediaAudioVolumeObserver()
    }
    private val mNetworkConnectChangedObserver by lazy(LazyThreadSafetyMode.NONE) {
        NetworkConnectChangedObserver()
    }
    private val mJoinChannelSuccessObserver by lazy(LazyThreadSafetyMode.NONE) {
        JoinChannelSuccessObserver()
    }
    private val mNetworkQualityObserver by lazy(LazyThreadSafetyMode.NONE) {
        NetworkQualityObserver()
    }
    private val mRtcStatsObserver by lazy(LazyThreadSafetyMode.NONE) {
        RtcStatsObserver()
    }
    private val mFlashLightStateObserver by lazy(LazyThreadSafetyMode.NONE) {
        FlashLightStateObserver()
    }
    private val mChannelNtyCameraZoomObserver by lazy(LazyThreadSafetyMode.NONE) {
        ChannelNtyCameraZoomObserver()
    }
    private val mRemoteControlDataObserver by lazy(LazyThreadSafetyMode.NONE) {
        RemoteControlDataObserver()
    }

    /**
     * Marks an avatar fetch or member-list refresh in flight. While it is true, new placeholder
     * avatars are added without starting another fetch, and the avatar result handler keeps
     * chaining fetches until no placeholder is left, then clears it.
     */
    private var userStateChange = false
    /**
     * User-state update parked while the member list is fetched again; the memberList observer
     * replays it once a new list arrives.
     */
    private var userStateChangeInfo: EntityOuterClass.Entity.ChannelUserStateInfo? = null
    /**
     * Loaded from SettingShared in initView; public so subclasses can read and change it.
     */
    var isEnableFlashLight = false
    /**
     * Invitations awaiting a reply. Entries are added in onActivityResult and removed as each
     * invitation result or failure names their id; their names supply the failure toast.
     */
    private var memberResult = ArrayList<MemberResultResponse>()
    /**
     * Set by the first closeSession call so the end-of-call sequence runs only once per screen.
     */
    private var isNeedClose = false
    /**
     * Guard for destroyCallingActivity, which is reached from onPause when finishing and again
     * from onDestroy.
     */
    var isDestroy = false
    /**
     * Cleared in destroyCallingActivity; internal, so code in the same module can add
     * subscriptions to it.
     */
    internal val compositeDisposable = CompositeDisposable()

    override fun isCallingActivity(): Boolean {
        return true
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private fun adapterShortEdgesScreen() {
        XLog.i(TAG, "adapterShortEdgesScreen")
        // From API 28, content is allowed to extend into the display cutout along the short edges;
        // older devices keep the default layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }
    }

    private fun initWindowAttributes() {
        // When RomUtils.isVivo() is false, the window also keeps the screen on, shows over the
        // lock screen, turns the screen on and dismisses the keyguard. When it is true only the
        // two layout flags are added. In both cases flags are OR-ed into the existing ones rather
        // than replacing them.
        if (!RomUtils.isVivo()) {
            window.attributes = window.attributes.apply {
                flags = flags or (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
            }
        } else {
            window.attributes = window.attributes.apply {
                flags = flags or (WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window flags go in before super.onCreate, while the cutout mode is set after it.
        initWindowAttributes()
        super.onCreate(savedInstanceState)
        adapterShortEdgesScreen()
        BgStart.getInstance().cancelNotification()
        // With conferenceId still -1 the activity finishes at once. finish() does not return
        // early, so the rest of the lifecycle still runs until the activity closes.
        if (MiriRenPS.conferenceId == -1) {
            finish()
        }
    }

    /**
     * Handles user-state updates whose sessionState is 4. If the user is in mTotalCallList, the
     * subclass is updated at once. When avatars are shown and none exists for the user, a blank
     * placeholder with hasUpdate = false is added, and a fetch starts only if none is already
     * running; otherwise the running chain picks the placeholder up later. Unknown users are
     * parked in userStateChangeInfo, the conference state is checked again, and the memberList
     * observer replays the stored info when a new list arrives.
     */
    private fun updateAvatarInfo(info: EntityOuterClass.Entity.ChannelUserStateInfo) {
        val currentMember = MiriRenPS.conferenceConfig.mTotalCallList.firstOrNull {
            it.leiaID == info.userID
        }

        if (currentMember != null) {
            updateChannelUser(info)
            val currentAvatar = MiriRenPS.conferenceConfig.mTotalAvatarList.firstOrNull {
                it.leiaID == info.userID
            }

            if (currentAvatar == null && MiriRenPS.externalConfig.showAvatarAndInvitation) {
                val entity = AvatarEntity(currentMember.memberID, false, currentMember.leiaID, "", "", "", "")
                MiriRenPS.conferenceConfig.mTotalAvatarList.add(entity)
                if (!userStateChange) {
                    userStateChange = true
                    mAvatarViewModel.getAvatar(currentMember.memberID)
                }
            }
        } else {
            userStateChange = true
            userStateChangeInfo = info
            mViewModel.checkConferenceState(MiriRenPS.conferenceId.toString(), MiriRenPS.currentNo)
        }
    }

    override fun initView() {
        // Landscape is forced, and the media engine is told about it when one exists.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        if (MediaEngineHolder.getInstance().mediaEngine != null)
            MediaEngineHolder.getInstance().mediaEngine.setLandscape(true)
        // Coming back from the floating window: the float is dismissed, the local video view is
        // detached from it and the float service is stopped before this screen sets up its own
        // views.
        if (CallingDataManager.instance.isShowingFloatWindow()) {
            CysavanFloat.dismiss("FloatVideoWindowService")
            MediaViewHolder.getInstance().mediaView.removeVideoView(LeiaBoxUtils.getCallManager().selfUserId)
            val floatVideoIntent = Intent(this, FloatVideoWindowService::class.java)
            stopService(floatVideoIntent)
        }
        // Clears any user left in full screen from an earlier screen.
        MiriRenPS.conferenceConfig.fullScreenId = ""
        isEnableFlashLight = SettingShared.isEnableFlashLight(LeiaBoxUtils.getContext())
        val callResolution = MiriRenPS.conferenceConfig.callResolution
        // callResolution is used only when it lies in 0..2; anything else falls back to the saved
        // setting. For example, 1 stays 1, while -1 or 3 take the value from
        // SettingShared.getCallResolution.
        MiriRenPS.callingState.qualityLevel =
            if (callResolution in 0..2) callResolution else SettingShared.getCallResolution(
                LeiaBoxUtils.getContext()
            )
    }

    override fun initData() {
        DebugUtils.logI("onActivity initData", 1)
        // Media controls stay disabled until the join succeeds (JoinChannelSuccessObserver) or the
        // float returns (initViewPagerDone); both of those paths call enableMediaView.
        disableMediaControlView()
        MediaViewHolder.getInstance().removeAllView()
        // When returning from the floating window, CallingDataManager keeps its existing state
        // instead of being initialised again from the intent extras; the same check guards its
        // listeners in initListener.
        if (!CallingDataManager.instance.isShowingFloatWindow()) {
            CallingDataManager.instance.init(intent.extras)
        }
        lifecycle.addObserver(mViewModel)
    }

    override fun initListener() {
        DebugUtils.logI("onActivity initListener", 1)
        if (!CallingDataManager.instance.isShowingFloatWindow()) {
            CallingDataManager.instance.initListener()
        }
        registerForeverObserver()
    }

    override fun requestData() {
        // Conference state is checked only when a current number is set; CallingDataManager is
        // asked for its data in every case.
        if (!ExtUtils.isNullString(MiriRenPS.currentNo)) {
            mViewModel.checkConferenceState(MiriRenPS.conferenceId.toString(), MiriRenPS.currentNo)
        }
        CallingDataManager.instance.requestData()
    }

    /**
     * Called by subclasses when their pager is ready. It acts only when resuming from the floating
     * window: the float flags are cleared, media controls are enabled, and after 200 ms the stored
     * call state is replayed to the subclass hooks so the new views match it.
     */
    fun initViewPagerDone() {
        if (CallingDataManager.instance.isShowingFloatWindow()) {
            MiriRenPSManager.CONFERENCE_CONFIG.needShowFloat = false
            CallingDataManager.instance.setShowFloatWindow(false)
            enableMediaView()
            lifecycleScope.launch {
                // The delay runs in lifecycleScope, so the replay is cancelled if the activity is
                // destroyed before it starts.
                delay(200)
                enterInCallStatus()
                loadChannelUserInfo()
                resumeFullScreen()
                findViewById<TextView>(R.id.txt_connection_im_hint)?.visibility = View.GONE
                // The flashlight button has no hook of its own here, so its icon is set directly
                // from callingState.isFlashLight.
                if (MiriRenPS.callingState.isFlashLight) {
                    findViewById<HiAlphaImageButton>(R.id.btn_reverse_flashlight)?.setBackgroundResource(R.drawable.ic_flashlight_on)
                } else {
                    findViewById<HiAlphaImageButton>(R.id.btn_reverse_flashlight)?.setBackgroundResource(R.drawable.ic_flashlight_off)
                }
                // Camera, mic and speaker states are replayed through the same hooks their status
                // observers call on success.
                cameraStatusLiveDataObserver(MiriRenPS.callingState.isCameraOpen)
                micStatusLiveDataObserver(MiriRenPS.callingState.isMicOpen)
                speakerStatusLiveDataObserver(MiriRenPS.callingState.isSpeakerOpen)
                // A control change stored while floating is applied once after clearing full
                // screen, then cleared so it is not applied again.
                if (CallingDataManager.instance.getLastCtrl() != null) {
                    MediaViewHolder.getInstance().clearFullScreen()
                    CallingDataManager.instance.getLastCtrl()?.let {
                        controlChange(it)
                    }
                    CallingDataManager.instance.setCtrlLiveData(null)
                }
            }
        }
    }

    /**
     * Must name the same LiveDataBus keys and observer instances as registerForeverObserver.
     * Forever observers are not removed by the lifecycle, so a channel left out here would keep
     * calling into this activity after it is destroyed.
     */
    private fun unregisterForeverObserver() {
        LiveDataBus.get("channel_notify_remote_control").removeObserver(mRemoteControlDataObserver)
        LiveDataBus.get("call_user_joined").removeObserver(mJoinChannelObserver)
        LiveDataBus.get("call_user_state_changed").removeObserver(mUpdateChannelObserver)
        LiveDataBus.get("call_user_quited").removeObserver(mQuitChannelObserver)
        LiveDataBus.get("call_session_state_changed").removeObserver(mSessionStateObserver)
        LiveDataBus.get("ctrl_data").removeObserver(mCtrlLiveDataObserver)
        LiveDataBus.get("scan_data").removeObserver(mScanLiveDataObserver)
        LiveDataBus.get("channel_message_status_change")
            .removeObserver(mChannelMsgLiveDataObserver)
        LiveDataBus.get("channel_notify_mark").removeObserver(mSyncMarkLiveDataObserver)
        LiveDataBus.get("channel_notify_slam_2d_mark")
            .removeObserver(mSlamMarkLiveDataObserver)
        LiveDataBus.get("channel_notify_draw_data").removeObserver(mDrawLiveDataObserver)
        LiveDataBus.get("channel_notify_draw_clear")
            .removeObserver(mDrawClearLiveDataObserver)
        LiveDataBus.get("channel_notify_draw_revoke")
            .removeObserver(mDrawRevokeLiveDataObserver)
        LiveDataBus.get("channel_progress_notify").removeObserver(mProgressLiveDataObserver)
        LiveDataBus.get("channel_operation_result")
            .removeObserver(mOperationResultLiveDataObserver)
        LiveDataBus.get("channel_notify_slam_2d_mark_remove")
            .removeObserver(mSlamMarkUpdateObserver)
        LiveDataBus.get("mic_state").removeObserver(mMicStatusLiveDataObserver)
        LiveDataBus.get("camera_state").removeObserver(mCameraStatusLiveDataObserver)
        LiveDataBus.get("speaker_state").removeObserver(mSpeakerStatusLiveDataObserver)
        LiveDataBus.get("screen_share_state")
            .removeObserver(mScreenShareLiveDataObserver)
        LiveDataBus.get("msg_rtc_setup").removeObserver(mRTCSetupLiveDataObserver)
        LiveDataBus.get("channel_notify_camera_zoom")
            .removeObserver(mChannelNtyCameraZoomObserver)
        LiveDataBus.get("channel_cooperation_mode_change")
            .removeObserver(mCooperationInfoObserver)
        LiveDataBus.get("enterInCallStatus")
            .removeObserver(mEnterCallStatusObserver)
        LiveDataBus.get("onAudioVolumeIndication")
            .removeObserver(mMediaAudioVolumeObserver)
        LiveDataBus.get("networkConnectChanged")
            .removeObserver(mNetworkConnectChangedObserver)
        LiveDataBus.get("onJoinChannelSuccess")
            .removeObserver(mJoinChannelSuccessObserver)
        LiveDataBus.get("onNetworkQuality")
            .removeObserver(mNetworkQualityObserver)
        LiveDataBus.get("onRtcStats")
            .removeObserver(mRtcStatsObserver)
        LiveDataBus.get("flashLightStateChanged")
            .removeObserver(mFlashLightStateObserver)
    }

    /**
     * Forever observers keep receiving while the activity is stopped, so events that arrive in the
     * background are handled too; they are removed only in destroyCallingActivity. The three view
     * model observers at the end use observe(this) and stop with this activity's lifecycle.
     */
    private fun registerForeverObserver() {
        LiveDataBus.get("channel_notify_remote_control").observeForever(mRemoteControlDataObserver)
        LiveDataBus.get("call_user_joined").observeForever(mJoinChannelObserver)
        LiveDataBus.get("call_user_state_changed").observeForever(mUpdateChannelObserver)
        LiveDataBus.get("call_user_quited").observeForever(mQuitChannelObserver)
        LiveDataBus.get("call_session_state_changed").observeForever(mSessionStateObserver)
        LiveDataBus.get("ctrl_data").observeForever(mCtrlLiveDataObserver)
        LiveDataBus.get("scan_data").observeForever(mScanLiveDataObserver)
        LiveDataBus.get("channel_message_status_change")
            .observeForever(mChannelMsgLiveDataObserver)
        LiveDataBus.get("channel_notify_mark").observeForever(mSyncMarkLiveDataObserver)
        LiveDataBus.get("channel_notify_slam_2d_mark")
            .observeForever(mSlamMarkLiveDataObserver)
        LiveDataBus.get("channel_notify_draw_data").observeForever(mDrawLiveDataObserver)
        LiveDataBus.get("channel_notify_draw_clear")
            .observeForever(mDrawClearLiveDataObserver)
        LiveDataBus.get("channel_notify_draw_revoke")
            .observeForever(mDrawRevokeLiveDataObserver)
        LiveDataBus.get("channel_progress_notify").observeForever(mProgressLiveDataObserver)
        LiveDataBus.get("channel_operation_result")
            .observeForever(mOperationResultLiveDataObserver)
        LiveDataBus.get("channel_notify_slam_2d_mark_remove")
            .observeForever(mSlamMarkUpdateObserver)
        LiveDataBus.get("mic_state").observeForever(mMicStatusLiveDataObserver)
        LiveDataBus.get("camera_state").observeForever(mCameraStatusLiveDataObserver)
        LiveDataBus.get("speaker_state").observeForever(mSpeakerStatusLiveDataObserver)
        LiveDataBus.get("screen_share_state")
            .observeForever(mScreenShareLiveDataObserver)
        LiveDataBus.get("msg_rtc_setup").observeForever(mRTCSetupLiveDataObserver)
        LiveDataBus.get("channel_notify_camera_zoom")
            .observeForever(mChannelNtyCameraZoomObserver)
        LiveDataBus.get("channel_cooperation_mode_change")
            .observeForever(mCooperationInfoObserver)
        LiveDataBus.get("enterInCallStatus")
            .observeForever(mEnterCallStatusObserver)
        LiveDataBus.get("onAudioVolumeIndication")
            .observeForever(mMediaAudioVolumeObserver)
        LiveDataBus.get("networkConnectChanged")
            .observeForever(mNetworkConnectChangedObserver)
        LiveDataBus.get("onJoinChannelSuccess")
            .observeForever(mJoinChannelSuccessObserver)
        LiveDataBus.get("onNetworkQuality")
            .observeForever(mNetworkQualityObserver)
        LiveDataBus.get("onRtcStats")
            .observeForever(mRtcStatsObserver)
        LiveDataBus.get("flashLightStateChanged")
            .observeForever(mFlashLightStateObserver)

        // Avatar fetch result: the matching placeholder is replaced by a filled entity with
        // hasUpdate = true and passed to the subclass, then the next entry still without an update
        // is fetched. The chain ends, and userStateChange is cleared, when no entry is left, when
        // the result matches no entry, or when the fetch fails.
        mAvatarViewModel.getAvatar().observe(this) { state ->
            if (state.isSuccess && state.data != null) {
                val contact = state.data!!
                val currentAvatarEntity =  MiriRenPS.conferenceConfig.mTotalAvatarList.firstOrNull { it.no == contact.no }
                if (currentAvatarEntity != null) {
                    // An entry that was already updated is left as it is, but the chain still
                    // moves on to the next one.
                    if (!currentAvatarEntity.hasUpdate) {
                        val entity = AvatarEntity(
                            contact.no, true, currentAvatarEntity.leiaID,
                            contact.name, contact.comment,
                            contact.avatar, contact.bgColor
                        )
                        // Removing and adding again moves the refreshed entry to the end of
                        // mTotalAvatarList.
                        MiriRenPS.conferenceConfig.mTotalAvatarList.remove(currentAvatarEntity)
                        MiriRenPS.conferenceConfig.mTotalAvatarList.add(entity)
                        updateAvatarAdapter(entity)
                    }
                    val updateEntity = MiriRenPS.conferenceConfig.mTotalAvatarList.firstOrNull { !it.hasUpdate }
                    if (updateEntity != null) {
                        mAvatarViewModel.getAvatar(updateEntity.no)
                    } else {
                        if (userStateChange){
                            userStateChange = false
                        }
                    }
                } else {
                    if (userStateChange){
                        userStateChange = false
                    }
                }
            } else {
                if (userStateChange){
                    userStateChange = false
                }
            }
        }

        // On success the member list is replaced as a whole; on failure the error is shown and a
        // pending user-state change is dropped.
        mViewModel.memberList.observe(this) { state ->
            if (state.isSuccess && state.data != null) {
                state.data?.let {
                    MiriRenPS.conferenceConfig.mTotalCallList.clear()
                    MiriRenPS.conferenceConfig.mTotalCallList.addAll(it)
                }
                // Replays the user-state update parked by updateAvatarInfo now that the fresh list
                // is available.
                if (userStateChange) {
                    userStateChangeInfo?.let {
                        val currentUser = MiriRenPS.conferenceConfig.mTotalCallList.firstOrNull { member ->
                            member.leiaID == it.userID
                        }
                        val currentAvatar = MiriRenPS.conferenceConfig.mTotalAvatarList.firstOrNull { avatar ->
                            avatar.leiaID == it.userID
                        }

                        // Known user: the subclass is updated, then either a placeholder is added
                        // and fetched, or the chain continues with any avatar not yet updated.
                        if (currentUser != null) {
                            updateChannelUser(it)
                            if (MiriRenPS.externalConfig.showAvatarAndInvitation) {
                                if (currentAvatar == null) {
                                    MiriRenPS.conferenceConfig.mTotalAvatarList.add(
                                        AvatarEntity(currentUser.memberID, false, currentUser.leiaID, "", "", "", "")
                                    )
                                    mAvatarViewModel.getAvatar(currentUser.memberID)
                                } else {
                                    val updateEntity = MiriRenPS.conferenceConfig.mTotalAvatarList.firstOrNull { avatar -> !avatar.hasUpdate}
                                    if (updateEntity != null) {
                                        mAvatarViewModel.getAvatar(updateEntity.no)
                                    } else {
                                        userStateChange = false
                                    }
                                }
                            }
                        } else {
                            // Still unknown after the refresh: the subclass is updated anyway and
                            // the pending flag is cleared.
                            updateChannelUser(it)
                            userStateChange = false
                        }
                    }
                }
            } else {
                ToastUtils.show(state.errorMSg)
                if (userStateChange){
                    userStateChange = false
                }
            }
        }

        // Invitation replies are sorted per member by code: 0 counts as success and adds the
        // number to mInviteList once, RET_IN_MEETING counts as a failure and also reports event
        // code 3, and any other code is a plain failure. In each case the pending memberResult
        // entry is removed and its name, or the number when the name is blank, is collected.
        mViewModel.inviteMemberResult.observe(this) { state ->
            if (state.isSuccess) {
                state.data?.let {
                    if (it.result.isNotEmpty()) {
                        val memberIds = arrayListOf<String>()
                        val failMemberIds = arrayListOf<String>()
                        var index: Int
                        it.result.forEach { member ->
                            if (member.code == Constants.RET_IN_MEETING) {
                                index = memberResult.indexOfFirst { memberResultResponse ->
                                    member.no == memberResultResponse.userId
                                }
                                if (index != -1) {
                                    if (ExtUtils.isNullString(memberResult[index].userName)) {
                                        failMemberIds.add(member.no)
                                    } else {
                                        failMemberIds.add(memberResult[index].userName!!)
                                    }
                                    memberResult.removeAt(index)
                                }
                                EventManager.callAddMemberFail(
                                    MiriRenPS.conferenceId,
                                    member.no, 3
                                )
                            } else if (member.code == 0) {
                                index = memberResult.indexOfFirst { memberResultResponse ->
                                    member.no == memberResultResponse.userId
                                }
                                if (index != -1) {
                                    if (ExtUtils.isNullString(memberResult[index].userName)) {
                                        memberIds.add(member.no)
                                    } else {
                                        memberIds.add(memberResult[index].userName!!)
                                    }
                                    memberResult.removeAt(index)
                                }
                                val inviteIndex = MiriRenPS.conferenceConfig.mInviteList.indexOfFirst { inviteId ->
                                    member.no == inviteId
                                }
                                if (inviteIndex == -1) {
                                    MiriRenPS.conferenceConfig.mInviteList.add(member.no)
                                }
                            } else {
                                index = memberResult.indexOfFirst { memberResultResponse ->
                                    member.no == memberResultResponse.userId
                                }
                                if (index != -1) {
                                    if (ExtUtils.isNullString(memberResult[index].userName)) {
                                        failMemberIds.add(member.no)
                                    } else {
                                        failMemberIds.add(memberResult[index].userName!!)
                                    }
                                    memberResult.removeAt(index)
                                }
                            }
                        }

                        // All failures are summarised in a single toast built from the shortened
                        // name list.
                        if (failMemberIds.isNotEmpty()) {
                            val newList = subFailMembers(failMemberIds)
                            val inviteMembers: String = StringUtils.connectNameString(newList)
                            val s = getString(R.string.exception_message_add_members_talking)
                            val message = String.format(s, inviteMembers, failMemberIds.size)
                            ToastUtils.show(message)
                        }
                    }
                }
            } else {
                // On a failed request, the pending entries named in memberNos are dropped and one
                // failure event with code 1 is reported for the whole string, before the error
                // toast is shown.
                state.data?.let {
                    it.memberNos?.let { memberNo ->
                        if (!ExtUtils.isNullString(memberNo)) {
                            val memberArray = StringUtils.splitString(memberNo)
                            if (memberArray.size > 0) {
                                var index: Int
                                for (item in memberArray) {
                                    index = memberResult.indexOfFirst { memberResultResponse ->
                                        item == memberResultResponse.userId
                                    }
                                    if (index != -1) {
                                        memberResult.removeAt(index)
                                    }
                                }
                            }
                        }
                        EventManager.callAddMemberFail(MiriRenPS.conferenceId, memberNo, 1)
                    }
                }
                ToastUtils.show(state.errorMSg)
            }
        }
    }

    /**
     * Lists longer than three are cut to their first two entries, while the caller still passes
     * the full size as the count. For example, five failures show two names and the number 5;
     * three failures show all three.
     */
    private fun subFailMembers(failMemberIds: MutableList<String>): MutableList<String> {
        return if (failMemberIds.size > 3) failMemberIds.subList(0, 2) else failMemberIds
    }

    /**
     * Marks camera, mic, speaker and flashlight as not yet usable; the camera, mic and speaker
     * status observers each set their own flag back to true when a result arrives.
     */
    private fun disableMediaControlView() {
        XLog.i(TAG, "disableMediaControlView")
        DebugUtils.logI("disableMediaControlView", 1)
        MiriRenPS.callingState.isCameraEnable = false
        MiriRenPS.callingState.isMicEnable = false
        MiriRenPS.callingState.isSpeakerEnable = false
        MiriRenPS.callingState.isFlashLightEnable = false
    }


    private fun enableMediaView() {
        XLog.i(TAG, "enableMediaView")
        MiriRenPS.callingState.isCameraEnable = true
        MiriRenPS.callingState.isMicEnable = true
        MiriRenPS.callingState.isSpeakerEnable = true
        MiriRenPS.callingState.isFlashLightEnable = true
    }

    /**
     * Not calling super means the back key never closes this screen.
     */
    override fun onBackPressed() {}

    /**
     * Rebuilds subclass state from the current session's user list after returning from the float.
     * Each user gets a placeholder avatar if needed, with a fetch started only when none is
     * running, and is passed to joinChannelUserStateDataObserver with isJoin = false. The whole
     * user list then goes to addAllAvatar. Nothing happens when the session lookup returns null.
     */
    private fun loadChannelUserInfo() {
        DebugUtils.logI("loadChannelUserInfo", 1)
        val session =
            LeiaBoxEngine.getInstance().callManager().getSessionById(mViewModel.getSessionId())
        session?.let { mSession ->
            mSession.channelUserData.channelUserArrayList.forEach {
                val currentMember = MiriRenPS.conferenceConfig.mTotalCallList.firstOrNull { member ->
                    member.leiaID == it.userID
                }
                val currentAvatar = MiriRenPS.conferenceConfig.mTotalAvatarList.firstOrNull { avatarEntity ->
                    avatarEntity.leiaID == it.userID
                }

                if (currentAvatar == null && currentMember != null && MiriRenPS.externalConfig.showAvatarAndInvitation) {
                    val entity = AvatarEntity(
                        currentMember.memberID, false, currentMember.leiaID, "",
                        "", "", ""
                    )
                    MiriRenPS.conferenceConfig.mTotalAvatarList.add(entity)
                    if (!userStateChange) {
                        userStateChange = true
                        mAvatarViewModel.getAvatar(currentMember.memberID)
                    }
                }

                joinChannelUserStateDataObserver(it, false)
            }
            addAllAvatar(mSession.channelUserData)
        }
    }

    /**
     * Same walk over the session users as loadChannelUserInfo, used after joining. In addition,
     * the self entry's video, mic and speaker flags are copied into callingState and, 200 ms
     * later, passed to the media layer through syncMediaStates.
     */
    protected fun loadChannelUserState() {
        DebugUtils.logI("loadChannelUserState", 1)
        val session =
            LeiaBoxEngine.getInstance().callManager().getSessionById(mViewModel.getSessionId())
        session?.let { mSession ->
            mSession.channelUserData.channelUserArrayList.forEach {
                if (it.isSelf) {
                    MiriRenPS.callingState.isCameraOpen = it.isVideoOpen
                    MiriRenPS.callingState.isMicOpen = it.isMicOpen
                    MiriRenPS.callingState.isSpeakerOpen = it.isSpeakerOpen
                    XLog.i(TAG, "user.isVideoOpen = ${it.isVideoOpen}")
                    XLog.i(TAG, "user.isMicOpen = ${it.isMicOpen}")
                    XLog.i(TAG, "user.isSpeakerOpen = ${it.isSpeakerOpen}")
                    DebugUtils.logI("同步服务端的设置 syncMediaStates isCameraOpen:" + MiriRenPS.callingState.isCameraOpen)
                    lifecycleScope.launch {
                        delay(200)
                        mViewModel.syncMediaStates(
                            this@BaseCallingActivity,
                            MiriRenPS.callingState.isMicOpen,
                            MiriRenPS.callingState.isSpeakerOpen,
                            MiriRenPS.callingState.isCameraOpen
                        )
                    }
                }

                val currentMember = MiriRenPS.conferenceConfig.mTotalCallList.firstOrNull { member ->
                    member.leiaID == it.userID
                }
                val currentAvatar = MiriRenPS.conferenceConfig.mTotalAvatarList.firstOrNull { avatarEntity ->
                    avatarEntity.leiaID == it.userID
                }

                if (currentAvatar == null && currentMember != null && MiriRenPS.externalConfig.showAvatarAndInvitation) {
                    val entity = AvatarEntity(
                        currentMember.memberID, false, currentMember.leiaID, "",
                        "", "", ""
                    )
                    MiriRenPS.conferenceConfig.mTotalAvatarList.add(entity)
                    if (!userStateChange) {
                        userStateChange = true
                        mAvatarViewModel.getAvatar(currentMember.memberID)
                    }
                }
                joinChannelUserStateDataObserver(it, false)
            }
            addAllAvatar(mSession.channelUserData)
        }
    }

    /**
     * Turns a cooperation notice into a CtrlResult for mViewModel. The type set here is 0
     * whiteboard, 1 real-time annotation, 2 freeze, 3 SLAM annotation and 4 screen share; status
     * true opens a mode and false closes it. Notices are ignored unless isCooperationInfoValid is
     * set. isMyself compares ownerId with the local user id, and only the owner records a meeting
     * tag.
     */
    private fun processCooperation(notify: EntityOuterClass.Entity.ChannelCooperationInfo?) {
        XLog.i(TAG, "processCooperation mode = ${notify?.type}")
        if (!MiriRenPS.callingState.isCooperationInfoValid) {
            return
        }
        notify?.let { notify ->
            when (notify.type) {
                EntityOuterClass.Entity.CooperationType.WhiteBoard -> {
                    XLog.i(TAG, "processCooperation WHITEBOARD")
                    val req = CtrlResult<String>().apply {
                        status = true
                        isMyself =
                            notify.ownerId == LeiaBoxEngine.getInstance().callManager().selfUserId
                        type = 0
                        ownerId = notify.ownerId
                    }
                    mViewModel.setCtrlLiveData(req)
                    if (req.isMyself) {
                        val string = getString(R.string.start_board)
                        provideTag(string)
                    }
                }
                EntityOuterClass.Entity.CooperationType.RealTimeAnnotation -> {
                    XLog.i(TAG, "processCooperation REALTIMEANNOTATION")
                    val req = CtrlResult<String>().apply {
                        status = true
                        isMyself =
                            notify.ownerId == LeiaBoxEngine.getInstance().callManager().selfUserId
                        type = 1
                        btCtrlId = notify.beCtrlId
                        ownerId = notify.ownerId
                    }
                    mViewModel.setCtrlLiveData(req)
                    if (req.isMyself) {
                        val string = getString(R.string.start_real_annotation)
                        provideTag(string)
                    }
                }
                EntityOuterClass.Entity.CooperationType.Freeze -> {
                    XLog.i(TAG, "processCooperation FREEZE")
                    val req = CtrlResult<String>().apply {
                        status = true
                        type = 2
                        isMyself =
                            notify.ownerId == LeiaBoxEngine.getInstance().callManager().selfUserId
                        // The owner gets ownerUrl as data and records the tag with that url;
                        // everyone else gets receiverUrl.
                        if (isMyself) {
                            data = notify.ownerUrl
                            DebugUtils.logI("Freeze:${notify.ownerUrl}", 2)
                            val string = getString(R.string.start_freeze)
                            provideTag(string, notify.ownerUrl)
                        } else {
                            data = notify.receiverUrl
                        }
                        ownerId = notify.ownerId
                    }
                    mViewModel.setCtrlLiveData(req)
                }
                EntityOuterClass.Entity.CooperationType.SlamAnnotation -> {
                    XLog.i(TAG, "processCooperation SLAMANNOTATION")
                    val req = CtrlResult<String>().apply {
                        status = true
                        isMyself =
                            notify.ownerId == LeiaBoxEngine.getInstance().callManager().selfUserId
                        type = 3
                        btCtrlId = notify.beCtrlId
                        ownerId = notify.ownerId
                    }
                    if (req.isMyself) {
                        val string = getString(R.string.start_slam_annotation)
                        provideTag(string)
                    }
                    mViewModel.setCtrlLiveData(req)
                }
                EntityOuterClass.Entity.CooperationType.ScreenShare -> {
                    XLog.i(TAG, "processCooperation ScreenShare")
                    val req = CtrlResult<String>().apply {
                        status = true
                        isMyself =
                            notify.ownerId == LeiaBoxEngine.getInstance().callManager().selfUserId
                        type = 4
                        btCtrlId = notify.beCtrlId
                        ownerId = notify.ownerId
                    }
                    if (req.isMyself) {
                        val string = getString(R.string.start_screen_share)
                        provideTag(string)
                    }
                    mViewModel.setCtrlLiveData(req)
                }
                EntityOuterClass.Entity.CooperationType.Normal -> {
                    // Close whichever cooperation mode is currently active
                    when (MiriRenPS.callingState.mControlMode) {
                        FREEZE_MODE -> {
                            val req = CtrlResult<String>().apply {
                                status = false
                                type = 2
                                isMyself = notify.ownerId == LeiaBoxEngine.getInstance().callManager().selfUserId
                                if (isMyself) {
                                    data = notify.ownerUrl
                                    val string = getString(R.string.close_freeze)
                                    provideTag(string)
                                } else {
                                    data = notify.receiverUrl
                                }
                                ownerId = notify.ownerId
                            }
                            mViewModel.setCtrlLiveData(req)
                        }
                        WHITEBOARD_MODE -> {
                            val req = CtrlResult<String>().apply {
                                status = false
                                isMyself = notify.ownerId == LeiaBoxEngine.getInstance().callManager().selfUserId
                                type = 0
                                ownerId = notify.ownerId
                            }
                            if (req.isMyself) {
                                val string = getString(R.string.close_board)
                                provideTag(string)
                            }
                            mViewModel.setCtrlLiveData(req)
                        }
                        MARK_MODE -> {
                            val req = CtrlResult<String>().apply {
                                status = false
                                isMyself = notify.ownerId == LeiaBoxEngine.getInstance().callManager().selfUserId
                                type = 1
                                btCtrlId = notify.beCtrlId
                                ownerId = notify.ownerId
                            }
                            if (req.isMyself) {
                                val string = getString(R.string.close_real_annotation)
                                provideTag(string)
                            }
                            mViewModel.setCtrlLiveData(req)
                        }
                        SLAM_MODE -> {
                            val req = CtrlResult<String>().apply {
                                status = false
                                isMyself = notify.ownerId == LeiaBoxEngine.getInstance().callManager().selfUserId
                                type = 3
                                btCtrlId = notify.beCtrlId
                                ownerId = notify.ownerId
                            }
                            if (req.isMyself) {
                                val string = getString(R.string.close_slam_annotation)
                                provideTag(string)
                            }
                            mViewModel.setCtrlLiveData(req)
                        }
                        SCREENSHARING_MODE -> {
                            val req = CtrlResult<String>().apply {
                                status = false
                                // Closing screen share posts the result without recording a
                                // meeting tag.
                                isMyself = notify.ownerId == LeiaBoxUtils.getCallManager().selfUserId
                                type = 4
                                btCtrlId = notify.beCtrlId
                                ownerId = notify.ownerId
                            }
                            mViewModel.setCtrlLiveData(req)
                        }
                    }
                }
                else -> {
                    XLog.e(TAG, "processCooperation Error type: ${notify.type}")
                }
            }
        }
    }

    /**
     * Appends a tag to the meeting record kept in SpKeyUtil, only when MiriRenPS has flag 64. The
     * stored text is parsed when it is present and valid JSON; otherwise a new record for the
     * current conference starts. Each tag holds the title twice, the current user, the current
     * time, the interval since conference start, the token and, when a url is given, a small JSON
     * object with a uri field. The whole record is then written back.
     */
    private fun provideTag(title: String, url: String? = null) {
        DebugUtils.logI("provideTag title:$title,url:$url")
        if (MiriRenPS.instance.hasFlag(64)) {
            val meetingContent = SpKeyUtil.getInstance().meetingContent
            val meetingTag: MeetingTagEntity = if (!ExtUtils.isNullString(meetingContent) && GsonUtils.isJSON(
                    meetingContent
                )
            ) {
                GsonUtils.fromJson(meetingContent, MeetingTagEntity::class.java)
            } else {
                MeetingTagEntity(
                    TargetEntity(
                        MiriRenPS.conferenceConfig.currentConference.id.toString(),
                        MiriRenPS.conferenceConfig.currentConference.creater, "",
                        MiriRenPS.conferenceConfig.currentConference.startTime
                    )
                )
            }
            val clientTime: String = TimeUtils.getCurTimeString()
            // The tick is the interval from the conference start time to the client time taken
            // just above.
            val tick: String = TimeUtils.getIntervalTime(
                clientTime,
                MiriRenPS.conferenceConfig.currentConference.startTime
            )
            val taskNoteEntity =
                TagEntity(
                    "", title, title, MiriRenPS.currentNo, MiriRenPS.currentName,
                    TimeUtils.getCurTimeString(),
                    tick, if (ExtUtils.isNullString(url)) null else "{\"uri\":\"$url\"}", MiriRenPS.sdkConfig.token
                )
            meetingTag.tags.add(taskNoteEntity)
            SpKeyUtil.getInstance()
                .setMeetingContent(GsonUtils.toJson(meetingTag))
        }
    }

    /**
     * Ends the call only once; later calls just reset isScreenSharing and log. The first call
     * reports the end for the current PSState, deletes the saved exit image in the background,
     * shows the hint chosen by the reason code and leaves after 1000 ms.
     */
    fun closeSession(hintByReasonCode: Int) {
        MiriRenPS.callingState.isScreenSharing = false
        DebugUtils.logI("closeSession:$hintByReasonCode,close:$isNeedClose", 1)
        if (!isNeedClose){
            isNeedClose = true
            endConferenceState(hintByReasonCode)
            deleteFile()
            showHangupTip(getHintByReasonCode(hintByReasonCode))
            gotoMainActivity(1000)
        }
    }

    /**
     * Maps a reason code to the hint shown on hang-up. Codes not listed use voip_call_timeout; 20
     * and 108 share voip_call_terminated, and 21 and 22 share voip_mt_busy.
     */
    @StringRes
    private fun getHintByReasonCode(
        reasonCode: Int,
    ): Int {
        return when (reasonCode) {
            6 -> R.string.voip_call_cannot_call_yourself
            20 -> R.string.voip_call_terminated
            21 -> R.string.voip_mt_busy
            22 -> R.string.voip_mt_busy
            29 -> R.string.voip_call_timeout
            30 -> R.string.voip_call_timeout
            108 -> R.string.voip_call_terminated
            else -> R.string.voip_call_timeout
        }
    }

    /**
     * Reports the end according to the call phase. While still waiting to join, the caller sends a
     * cancel with code 10 and moves to CallerConferenceCancel, and a callee or invitee sends a
     * decline with code 6 and is set to refused. Once joined or talking, reason 20 reports
     * finished and any other reason reports stopped with 1, then the caller or callee end state is
     * set. Any other state reports nothing.
     */
    private fun endConferenceState(hintByReasonCode: Int) {
        DebugUtils.logI("endConferenceState hintByReasonCode:${hintByReasonCode},${MiriRenPS.state}", 1)
        when (MiriRenPS.state) {
            PSState.CallerConferenceWaitingJoinChannel -> {
                EventManager.callStateCancelled(MiriRenPS.conferenceId, 10)
                MiriRenPS.cancelCode =
                    ConferenceUserState.ConferenceUserStateTerminate
                MiriRenPS.instance
                    .setState(PSState.CallerConferenceCancel)
            }
            PSState.CalleeConferenceWaitingJoinChannel -> {
                DebugUtils.logI("被呼叫人等待中：SESSION_CLOSED", 1)
                EventManager.callStateDeclined(
                    MiriRenPS.conferenceId,
                    MiriRenPS.currentNo,
                    6
                )
                MiriRenPS.instance
                    .setCalleeCancelState(ConferenceUserState.ConferenceUserStateRefused)
            }
            PSState.JoinMeetingWaitingJoinChannel -> {
                DebugUtils.logI("被邀请人等待中：SESSION_CLOSED", 1)
                EventManager.callStateDeclined(
                    MiriRenPS.conferenceId,
                    MiriRenPS.currentNo,
                    6
                )
                MiriRenPS.instance
                    .setCalleeCancelState(ConferenceUserState.ConferenceUserStateRefused)
            }
            PSState.CallerConferenceTalking, PSState.CallerConferenceJoinChannelSucceeded -> {
                if (hintByReasonCode == 20) {
                    EventManager.callStateFinished(MiriRenPS.conferenceId)
                } else {
                    EventManager.callStateStopped(MiriRenPS.conferenceId, 1)
                }
                MiriRenPS.instance.setState(PSState.CallerConferenceEndTalking)
            }
            PSState.CalleeConferenceTalking, PSState.CalleeConferenceJoinChannelSucceeded -> {
                endCalleeTalking(hintByReasonCode)
            }
            PSState.JoinMeetingTalking,
            PSState.JoinMeetingLaunchLeiaTalkSucceeded,
            -> {
                endCalleeTalking(hintByReasonCode)
            }
            else -> {}
        }
    }

    /**
     * Shared by the callee and the invitee, who both end in CalleeConferenceEndTalking.
     */
    private fun endCalleeTalking(hintByReasonCode: Int) {
        if (hintByReasonCode == 20) {
            EventManager.callStateFinished(MiriRenPS.conferenceId)
        } else {
            EventManager.callStateStopped(MiriRenPS.conferenceId, 1)
        }
        MiriRenPS.instance.setState(PSState.CalleeConferenceEndTalking)
    }


    /**
     * The delete runs on Dispatchers.IO so the file work stays off the main thread.
     */
    private fun deleteFile() {
        launch(Dispatchers.IO) {
            deleteCallFiles()
        }
    }

    @CallSuper
    open fun gotoMainActivity(delayMills: Int) {
        SoundPlayUtil.getInstance(LeiaBoxUtils.getContext()).playEndCallSound()
        finishedDelay(delayMills)
    }

    private fun checkSelfCameraNormalCondition(): Boolean {
        return (MiriRenPS.callingState.mControlMode == NORMAL_MODE) && !MiriRenPS.callingState.isScreenSharing
    }

    /**
     * Minimising is allowed only in NORMAL_MODE without screen sharing and when no float is
     * showing; otherwise fullScreenId is reset and a hint is shown. On API 23 and up without
     * overlay permission, the settings screen opens and onActivityResult completes the minimise.
     */
    fun displayFloatWindows() {
        if (checkSelfCameraNormalCondition()) {
            if (!FloatVideoWindowService.isShowFloatWindow) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this)) {
                        val intent = Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:$packageName")
                        )
                        startActivityForResult(intent, REQ_PERMISSION_OVERLAY)
                    } else {
                        minimizeRoom()
                    }
                } else {
                    //SDK在23以下，不用管
                    minimizeRoom()
                }
            } else {
                MiriRenPS.conferenceConfig.fullScreenId = ""
                ToastUtils.show(getString(R.string.tips_normal_mode))
            }
        } else {
            MiriRenPS.conferenceConfig.fullScreenId = ""
            ToastUtils.show(getString(R.string.tips_normal_mode))
        }
    }

    override fun onStop() {
        super.onStop()
        // While screen sharing, leaving the foreground shows a floating share window; onRestart
        // removes it again.
        if (MiriRenPS.callingState.isScreenSharing) {
            displayScreenShareWindow()
        }
    }

    override fun onRestart() {
        super.onRestart()
        DebugUtils.logI("onRestart:${MiriRenPS.callingState.isScreenSharing}", 1)
        if (MiriRenPS.callingState.isScreenSharing) {
            CysavanFloat.dismiss("FloatScreenWindowService")
        }
    }

    override fun onPause() {
        super.onPause()
        // Tears down as soon as the activity is finishing, before onDestroy; the isDestroy guard
        // makes the later call from onDestroy return early.
        if (isFinishing) {
            DebugUtils.logI("onPause isFinishing", 1)
            destroyCallingActivity()
        }
    }

    private fun switchStatusBar(enable: Boolean) {
        DeviceUtil.switchStatusBar(this, enable)
    }

    override fun onResume() {
        super.onResume()
        requestAudioFocus(true)
        switchStatusBar(true)
        // A camera error code above 0 left from earlier makes the camera reopen at the current
        // quality level.
        if (MediaEngineHolder.getInstance().cameraErrorCode > 0) {
            mViewModel.openCamera(this, MiriRenPS.callingState.qualityLevel, true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        DebugUtils.logI("$TAG onDestroy", 1)
        destroyCallingActivity()
    }

    private fun requestAudioFocus(play: Boolean) {
        SoundPlayUtil.getInstance(LeiaBoxUtils.getContext()).requestAudioFocus(LeiaBoxUtils.getContext(), play)
    }

    /**
     * Runs at most once per instance. An override that skips super also skips removing the forever
     * observers.
     */
    protected open fun destroyCallingActivity() {
        DebugUtils.logI("$TAG, destroy:$isDestroy", 1)
        if (isDestroy){
            return
        }
        isDestroy = true
        // clear() disposes the current subscriptions while the container itself stays usable.
        compositeDisposable.clear()
        SoundPlayUtil.getInstance(LeiaBoxUtils.getContext()).stopRing()
        CallingDataManager.instance.destroy()
        // Observers are removed before the screen-share float is dismissed and audio focus is
        // released.
        unregisterForeverObserver()
        CysavanFloat.dismiss("FloatScreenWindowService")
        requestAudioFocus(false)
    }

    /**
     * Same overlay check as displayFloatWindows; after the settings screen, onActivityResult calls
     * displayScreenShare when permission was granted.
     */
    private fun displayScreenShareWindow() {
        if (MiriRenPS.callingState.isScreenSharing) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    val intent = Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:$packageName")
                    )
                    startActivityForResult(intent, REQ_PERMISSION_OVERLAY)
                } else {
                    displayScreenShare()
                }
            } else {
                //SDK在23以下，不用管
                displayScreenShare()
            }
        }
    }

    private fun displayScreenShare() {
        // The float shows only while the app is in the background (ShowPattern.BACKGROUND), and
        // its tag matches the dismiss calls in onRestart and destroyCallingActivity. Tapping the
        // icon asks the navigator engine, if one is set, to return to the call screen.
        CysavanFloat.with(this)
                .setShowPattern(ShowPattern.BACKGROUND)
                .setSidePattern(SidePattern.RESULT_SIDE)
                .setMirrorX(true)
                .setLayout(R.layout.in_call_layout) { view ->
                    view.findViewById<View>(R.id.float_icon).setOnClickListener(object :
                        OnMultiClickListener() {
                        override fun onMultiClick(v: View?) {
                            val navigatorEngine = MiriRenPS.sdkConfig.navigatorEngine
                            navigatorEngine?.navigateServiceToInCall(LeiaBoxUtils.getContext())
                        }
                    })
                }
                .setTag("FloatScreenWindowService")
                .show()
    }



    private fun minimizeRoom() {
        DebugUtils.logI("minimizeRoom")
        // Needs more than one activity in AppManager's list; otherwise fullScreenId is reset and
        // lost_running_activity is shown. The float flags are set, the service is stopped, the
        // local video view is detached, the service is started again in the foreground, and this
        // activity finishes.
        if (AppManager.getAppManager().activityList.size > 1) {
            CallingDataManager.instance.setShowFloatWindow(true)
            MiriRenPSManager.CONFERENCE_CONFIG.needShowFloat = true
            val floatVideoIntent = Intent(this, FloatVideoWindowService::class.java)
            stopService(floatVideoIntent)
            MediaViewHolder.getInstance().mediaView.removeVideoView(LeiaBoxUtils.getCallManager().selfUserId)
            ContextCompat.startForegroundService(this, floatVideoIntent)
            finish()
        } else {
            MiriRenPS.conferenceConfig.fullScreenId = ""
            ToastUtils.show(R.string.lost_running_activity)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        DebugUtils.logI("onActivityResult:$requestCode,$resultCode", 1)
        // Invite picker result: the extras under keys 334 and 335 hold ids and names that
        // StringUtils.splitString turns into arrays, paired by index. For example, ids [a, b, c]
        // with names [x, y] give a-x, b-y and c with an empty name. Without any names,
        // memberResult gets blank names while the sent map uses each id as its own name.
        if (requestCode == Constants.INVITE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    val invitedContactIds = data.getStringExtra("334") ?: ""
                    val invitedContactNames = data.getStringExtra("335") ?: ""
                    val memberList = arrayListOf<MemberResultResponse>()
                    DebugUtils.logI("INVITE_REQUEST_CODE:$invitedContactIds", 1)
                    if (!ExtUtils.isNullString(invitedContactIds)) {
                        val inviteIdArray = StringUtils.splitString(invitedContactIds)
                        if (ExtUtils.isNullString(invitedContactNames)) {
                            inviteIdArray.forEach {
                                memberResult.add(MemberResultResponse(it, ""))
                                memberList.add(MemberResultResponse(it, it))
                            }
                        } else {
                            val inviteNameArray = StringUtils.splitString(invitedContactNames)
                            val length = inviteIdArray.size
                            for (index in 0 until length) {
                                val inviteName = if (inviteNameArray.size > index) {
                                    inviteNameArray[index]
                                } else {
                                    ""
                                }
                                memberResult.add(MemberResultResponse(inviteIdArray[index], inviteName))
                                memberList.add(
                                    MemberResultResponse(
                                        inviteIdArray[index],
                                        inviteName
                                    )
                                )
                            }
                        }

                        // associate keeps the last name for a repeated id; the map goes out as
                        // JSON together with the raw id string.
                        val dataMap: Map<String, String> = memberList.associate {
                            Pair(it.userId, it.userName)
                        }

                        val stringMap = GsonUtils.toJson(dataMap)

                        mViewModel.inviteMembers(invitedContactIds, stringMap)
                    }
                } catch (e: Exception) {
                    XLog.e(TAG, "fragment parse error!!")
                }
            }
        } else if (requestCode == REQ_PERMISSION_OVERLAY) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // While screen sharing, the permission is checked at once; otherwise the check
                // waits 500 ms and then minimises. A refusal resets fullScreenId in both paths.
                if (MiriRenPS.callingState.isScreenSharing) {
                    if (!Settings.canDrawOverlays(this)) {
                        MiriRenPS.conferenceConfig.fullScreenId = ""
                        ToastUtils.show(R.string.permission_authorization_failed)
                    } else {
                        ToastUtils.show(R.string.permission_authorization_success)
                        displayScreenShare()
                    }
                } else {
                    HandlerUtils.handler.postDelayed({
                        val nOpen = Settings.canDrawOverlays(this)
                        if (!nOpen) {
                            MiriRenPS.conferenceConfig.fullScreenId = ""
                            ToastUtils.show(R.string.permission_authorization_failed)
                        } else {
                            ToastUtils.show(R.string.permission_authorization_success)
                            minimizeRoom()
                        }
                    }, 500)
                }
            }
        }
    }

    /**
     * Both values of endCall close the session with reason 108.
     */
    override fun finishCallActivity(endCall: Boolean) {
        closeSession(108)
    }

    /**
     * Runtime permissions depend on API level: Bluetooth scan, advertise and connect from API 31,
     * the media read permissions and notifications from API 33, and external storage writing below
     * 33.
     */
    override fun requestPermissionList() {
        requestList.add(Manifest.permission.CAMERA)
        requestList.add(Manifest.permission.RECORD_AUDIO)
        requestList.add(Manifest.permission.READ_PHONE_STATE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestList.add(Manifest.permission.BLUETOOTH_SCAN)
            requestList.add(Manifest.permission.BLUETOOTH_ADVERTISE)
            requestList.add(Manifest.permission.BLUETOOTH_CONNECT)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestList.add(Manifest.permission.READ_MEDIA_IMAGES)
            requestList.add(Manifest.permission.READ_MEDIA_AUDIO)
            requestList.add(Manifest.permission.READ_MEDIA_VIDEO)
        } else {
            requestList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestList.add(Manifest.permission.POST_NOTIFICATIONS)
        }
    }


    /**
     * Hooks the subclass implements; the inner observers and the replay in initViewPagerDone call
     * them on the main thread.
     */
    abstract fun joinChannelUserStateDataObserver(info: EntityOuterClass.Entity.ChannelUserStateInfo?, isJoin: Boolean)
    abstract fun updateChannelUser(info: EntityOuterClass.Entity.ChannelUserStateInfo)
    abstract fun quitChannelUserStateDataObserver(info: EntityOuterClass.Entity.ChannelUserStateInfo)
    abstract fun sessionStateDataObserver(sessionStateInfo: EntityOuterClass.Entity.SessionStateInfo?)
    abstract fun showLocalNetworkQuality(qualityLevel: Int)
    abstract fun onRtcStats(networkLost: NetworkLost?)
    abstract fun addAllAvatar(channelUserData: EntityOuterClass.Entity.ChannelUserData?)
    abstract fun onAudioVolumeIndication(speakers: List<MediaAudioVolumeInfo>)
    abstract fun updateAvatarAdapter(entity: AvatarEntity)
    abstract fun flashLightStateChanged(onOff: Boolean)
    abstract fun showHangupTip(@StringRes tips: Int)
    abstract fun controlChange(ctrlResult: CtrlResult<String>)
    abstract fun channelMsgNotify(info: EntityOuterClass.Entity.ChannelMsgInfo)
    abstract fun processMarkOperation(mark: Sync.CSync.SyncMarkNotify)
    abstract fun addSlamMark(mark: Sync.CSync.SlamMarkNotify)
    abstract fun processDrawLiveData(drawData: Sync.CSync.DrawDataWebNotify)
    abstract fun processClearDraw()
    abstract fun processRevokeDraw(drawDataArray: Sync.CSync.DrawDataArrayNotify)
    abstract fun progressChanged()
    abstract fun processOperationResult(result: ActionResult)
    abstract fun processSlamMarkUpdate(notify: Sync.CSync.DrawRevokeNotify)
    abstract fun cameraStatusLiveDataObserver(isOpen: Boolean)
    abstract fun micStatusLiveDataObserver(isOpen: Boolean)
    abstract fun speakerStatusLiveDataObserver(isOpen: Boolean)
    abstract fun scanLiveDataObserver(result: String)
    abstract fun networkConnectChanged(connect: Boolean)
    abstract fun enterInCallStatus()
    abstract fun resumeFullScreen()



    private inner class JoinChannelUserStateDataObserver : Observer<EntityOuterClass.Entity.ChannelUserStateInfo?> {
        // Passes isJoin = true, unlike the replays in loadChannelUserInfo and
        // loadChannelUserState, and forwards null info unchanged.
        override fun onChanged(info: EntityOuterClass.Entity.ChannelUserStateInfo?) {
            joinChannelUserStateDataObserver(info, true)
        }
    }

    private inner class UpdateChannelUserStateDataObserver : Observer<EntityOuterClass.Entity.ChannelUserStateInfo?> {
        override fun onChanged(info: EntityOuterClass.Entity.ChannelUserStateInfo?) {
            info?.let {
                DebugUtils.logI("UpdateChannelUserStateDataObserver：${it.sessionState},userId:${it.userID}", 1)
                // sessionState 4 goes through updateAvatarInfo, which may wait for a member
                // refresh; other states update the subclass directly.
                if (it.sessionState == 4) {
                    updateAvatarInfo(it)
                } else {
                    updateChannelUser(it)
                }
            }
        }
    }

    private inner class QuitChannelUserStateDataObserver : Observer<EntityOuterClass.Entity.ChannelUserStateInfo?> {
        override fun onChanged(info: EntityOuterClass.Entity.ChannelUserStateInfo?) {
            info?.let {
                DebugUtils.logI("QuitChannelUserStateDataObserver:${it.sessionState},userId:${it.userID}", 1)
                quitChannelUserStateDataObserver(it)
            }
        }
    }

    private inner class SessionStateDataObserver : Observer<EntityOuterClass.Entity.SessionStateInfo?> {
        override fun onChanged(sessionStateInfo: EntityOuterClass.Entity.SessionStateInfo?) {
            sessionStateDataObserver(sessionStateInfo)
        }
    }

    private inner class CtrlLiveDataObserver : Observer<CtrlResult<String>?> {
        override fun onChanged(ctrlResult: CtrlResult<String>?) {
            ctrlResult?.let { controlChange(it) }
        }
    }

    private inner class ChannelMsgLiveDataObserver : Observer<EntityOuterClass.Entity.ChannelMsgInfo?> {
        override fun onChanged(info: EntityOuterClass.Entity.ChannelMsgInfo?) {
            info?.let { channelMsgNotify(it) }
        }
    }

    private inner class SyncMarkLiveDataObserver : Observer<Sync.CSync.SyncMarkNotify> {
        override fun onChanged(mark: Sync.CSync.SyncMarkNotify) {
            processMarkOperation(mark)
        }
    }

    private inner class SlamMarkLiveDataObserver : Observer<Sync.CSync.SlamMarkNotify?> {
        override fun onChanged(mark: Sync.CSync.SlamMarkNotify?) {
            mark?.let { addSlamMark(it) }
        }
    }

    private inner class DrawLiveDataObserver : Observer<Sync.CSync.DrawDataWebNotify?> {
        override fun onChanged(drawData: Sync.CSync.DrawDataWebNotify?) {
            drawData?.let { processDrawLiveData(it) }
        }
    }

    protected inner class DrawClearLiveDataObserver: Observer<Sync.CSync.DrawDataArrayNotify>{
        /**
         * The payload is not read; the subclass only learns that the drawing was cleared.
         */
        override fun onChanged(drawDataArray: Sync.CSync.DrawDataArrayNotify) {
            processClearDraw()
        }
    }

    protected inner class DrawRevokeLiveDataObserver : Observer<Sync.CSync.DrawDataArrayNotify>{
        override fun onChanged(drawDataArray: Sync.CSync.DrawDataArrayNotify) {
            processRevokeDraw(drawDataArray)
        }
    }

    private inner class ProgressLiveDataObserver: Observer<String> {
        override fun onChanged(progress: String) {
            progressChanged()
        }
    }

    private inner class OperationResultLiveDataObserver : Observer<ActionResult>{
        override fun onChanged(result: ActionResult) {
            processOperationResult(result)
        }
    }

    private inner class SlamMarkUpdateObserver : Observer<Sync.CSync.DrawRevokeNotify>{
        override fun onChanged(notify: Sync.CSync.DrawRevokeNotify) {
            processSlamMarkUpdate(notify)
        }
    }

    private inner class CameraStatusLiveDataObserver : Observer<Bundle> {
        /**
         * Any result enables the camera control again. Code 0 stores the new state and updates the
         * UI; 4028 and 4029 close the camera and show their own messages; any other code closes
         * the camera and reports whether opening or closing failed.
         */
        override fun onChanged(bundle: Bundle) {
            MiriRenPS.callingState.isCameraEnable = true
            val retCode = bundle.getInt("retCode")
            val isOpen = bundle.getBoolean("isOpen")
            DebugUtils.logI("CameraStatusLiveDataObserver isOpen:${isOpen} ,retCode:${retCode}", 1)
            when (retCode) {
                0 -> {
                    MiriRenPS.callingState.isCameraOpen = isOpen
                    cameraStatusLiveDataObserver(isOpen)
                }
                4028 -> {
                    MediaEngineHolder.getInstance().closeCamera()
                    ToastUtils.show(getString(R.string.label_limits_video_hint))
                }
                4029 -> {
                    MediaEngineHolder.getInstance().closeCamera()
                    ToastUtils.show(getString(R.string.label_version_clash_hint))
                }
                else -> {
                    MediaEngineHolder.getInstance().closeCamera()
                    if (isOpen) {
                        ToastUtils.show(
                            LeiaBoxUtils.getContext().getString(R.string.label_open_camera_failed)
                        )
                    } else {
                        ToastUtils.show(
                            LeiaBoxUtils.getContext().getString(R.string.label_close_camera_failed)
                        )
                    }
                }
            }
        }
    }

    private inner class ScreenShareLiveDataObserver : Observer<Bundle> {
        /**
         * Only code 0 changes isScreenSharing; 4028 and 4029 just show a message, and other codes
         * are ignored.
         */
        override fun onChanged(bundle: Bundle) {
            val retCode = bundle.getInt("retCode")
            val isOpen = bundle.getBoolean("isOpen")
            when (retCode) {
                0 -> {
                    MiriRenPS.callingState.isScreenSharing = isOpen
                }
                4028 -> {
                    ToastUtils.show(getString(R.string.label_limits_video_hint))
                }
                4029 -> {
                    ToastUtils.show(getString(R.string.label_version_clash_hint))
                }
                else -> {}
            }
        }
    }

    private inner class RTCSetupLiveDataObserver : Observer<Boolean> {
        /**
         * The Boolean value is not read; any post shows the setup error.
         */
        override fun onChanged(setup: Boolean) {
            ToastUtils.show(getString(R.string.label_rtc_setup_error))
        }
    }

    private inner class RemoteControlDataObserver: Observer<Sync.CSync.RemoteControl?> {
        override fun onChanged(notify: Sync.CSync.RemoteControl?) {
            notify?.let {
                DebugUtils.logI("RemoteControlDataObserver:${it.type},${it.onOff}", 1)
                // Acts only when the notice targets this user and its type is 3, switching the mic
                // to onOff; other types are ignored.
                if (it.controledUserId == MiriRenPS.conferenceConfig.selfUserId) {
                    when (it.type){
                        3 -> {
                            mViewModel.switchMic(this@BaseCallingActivity,it.onOff, true)
                        }
                        else -> {}
                    }
                }

            }
        }

    }

    private inner class MicStatusLiveDataObserver : Observer<Bundle> {
        /**
         * Any failure switches the mic off through the view model, with the limit message for
         * 4028, the version message for 4029, or an open or close failure message otherwise.
         */
        override fun onChanged(bundle: Bundle) {
            MiriRenPS.callingState.isMicEnable = true
            val retCode = bundle.getInt("retCode")
            val isOpen = bundle.getBoolean("isOpen")
            when (retCode) {
                0 -> {
                    MiriRenPS.callingState.isMicOpen = isOpen
                    micStatusLiveDataObserver(isOpen)
                }
                4028 -> {
                    ToastUtils.show(getString(R.string.label_limits_mic_hint))
                    mViewModel.switchMic(this@BaseCallingActivity, false, false)
                }
                4029 -> {
                    mViewModel.switchMic(this@BaseCallingActivity, false, false)
                    ToastUtils.show(getString(R.string.label_version_clash_hint))
                }
                else -> {
                    mViewModel.switchMic(this@BaseCallingActivity, false, false)
                    if (isOpen) {
                        ToastUtils.show(
                            LeiaBoxUtils.getContext().getString(R.string.label_open_mic_failed)
                        )
                    } else {
                        ToastUtils.show(
                            LeiaBoxUtils.getContext().getString(R.string.label_close_mic_failed)
                        )
                    }
                }
            }
        }
    }

    private inner class SpeakerStatusLiveDataObserver : Observer<Bundle> {
        /**
         * Unlike camera and mic, the speaker has no 4028 case, so that code falls into the generic
         * failure message, and a failure does not switch the device off.
         */
        override fun onChanged(bundle: Bundle) {
            MiriRenPS.callingState.isSpeakerEnable = true
            val retCode = bundle.getInt("retCode")
            val isOpen = bundle.getBoolean("isOpen")
            when (retCode) {
                0 -> {
                    MiriRenPS.callingState.isSpeakerOpen = isOpen
                    speakerStatusLiveDataObserver(isOpen)
                }
                4029 -> ToastUtils.show(getString(R.string.label_version_clash_hint))
                else -> {
                    if (isOpen) {
                        ToastUtils.show(
                            LeiaBoxUtils.getContext().getString(R.string.label_open_speaker_failed)
                        )
                    } else {
                        ToastUtils.show(
                            LeiaBoxUtils.getContext().getString(R.string.label_close_speaker_failed)
                        )
                    }
                }
            }
        }
    }

    private inner class ScanLiveDataObserver : Observer<String> {
        override fun onChanged(result: String) {
            scanLiveDataObserver(result)
        }
    }

    private inner class CooperationObserver : Observer<EntityOuterClass.Entity.ChannelCooperationInfo?> {
        override fun onChanged(notify: EntityOuterClass.Entity.ChannelCooperationInfo?) {
            processCooperation(notify)
        }
    }

    private inner class ChannelNtyCameraZoomObserver: Observer<Sync.CSync.CameraZoomNotify>{
        /**
         * Zoom notices go straight to the view model rather than to a subclass hook.
         */
        override fun onChanged(zoomNty: Sync.CSync.CameraZoomNotify) {
            mViewModel.processCameraZoom(zoomNty)
        }
    }

    private inner class EnterCallStatusObserver : Observer<Boolean>{
        override fun onChanged(notify: Boolean) {
            enterInCallStatus()
        }
    }

    private inner class MediaAudioVolumeObserver : Observer<List<MediaAudioVolumeInfo>?>{
        override fun onChanged(speakers: List<MediaAudioVolumeInfo>?) {
            speakers?.let { onAudioVolumeIndication(it) }
        }
    }

    private inner class NetworkConnectChangedObserver : Observer<Boolean>{
        override fun onChanged(connect: Boolean) {
            networkConnectChanged(connect)
        }
    }

    private inner class JoinChannelSuccessObserver : Observer<Boolean>{
        /**
         * A false value is ignored. On success the media controls are enabled, the session's user
         * state is loaded, the connection hint is hidden and, when autoTest is set,
         * autoTestAfterJoin runs in lifecycleScope.
         */
        override fun onChanged(success: Boolean) {
            if (success){
                enableMediaView()
                loadChannelUserState()
                findViewById<TextView>(R.id.txt_connection_im_hint)?.visibility = View.GONE
                if (MiriRenPS.sdkConfig.autoTest){
                    lifecycleScope.launch {
                        XLog.i(TAG, "autotest")
                        this@BaseCallingActivity.autoTestAfterJoin()
                    }
                }
            }
        }
    }

    private inner class NetworkQualityObserver: Observer<Int> {
        override fun onChanged(qualityLevel: Int) {
            showLocalNetworkQuality(qualityLevel)
        }
    }

    private inner class RtcStatsObserver : Observer<NetworkLost?>{
        override fun onChanged(qualityLevel: NetworkLost?) {
            onRtcStats(qualityLevel)
        }
    }

    private inner class FlashLightStateObserver : Observer<Boolean>{
        override fun onChanged(onOff: Boolean) {
            flashLightStateChanged(onOff)
        }
    }
}

// Removes the image saved on the last exit from the SDK file directory
private fun CoroutineScope.deleteCallFiles() {
    // Launched as a child of the caller's scope, so it inherits Dispatchers.IO from deleteFile;
    // when getSDKFileDir returns null nothing is deleted.
    launch {
        val channelPath = MiriRenPS.instance.getSDKFileDir()
        if (channelPath != null) {
            val filepath = channelPath + File.separator + "last_exit_save_filename.jpg"
            val file = File(filepath)
            FileUtils.deleteFile(file)
        }
    }
}
