/*
 * Runs the in-call screen as a two-page vertical ViewPager, with a video page and a details page,
 * and passes call, channel, media and drawing events from the base calling activity to whichever
 * of those fragments is attached. Most handlers check isAdded before forwarding, so an event that
 * arrives before a fragment is attached is dropped. Session state 4 enters the media channel and,
 * one second later, hides the connecting hint and starts a call timer whose base is kept in
 * MiriRenPS.callingState. State 5 closes the session. Camera, mic, speaker and flashlight
 * observers update toolbar icons and shared calling state, and signal quality is shown on the
 * video page, with packet-loss stats used for some reported levels.
 */
package com.cysavan.presentation.ui.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.SystemClock
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.entity.proto.Sync.CSync.DrawDataArrayNotify
import com.miriren.common.entity.proto.Sync.CSync.DrawDataWebNotify
import com.miriren.common.entity.proto.Sync.CSync.DrawRevokeNotify
import com.miriren.common.entity.proto.Sync.CSync.SlamMarkNotify
import com.miriren.common.entity.proto.Sync.CSync.SyncMarkNotify
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.core.ErrorEventManager
import com.cysavan.hileiaps.manager.core.FREEZE_MODE
import com.cysavan.hileiaps.manager.core.MARK_MODE
import com.cysavan.hileiaps.manager.core.NORMAL_MODE
import com.cysavan.hileiaps.manager.core.SCREENSHARING_MODE
import com.cysavan.hileiaps.manager.core.SLAM_MODE
import com.cysavan.hileiaps.manager.core.WHITEBOARD_MODE
import com.cysavan.hileiaps.net.model.AvatarEntity
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.mediaengine.entity.MediaAudioVolumeInfo
import com.cysavan.mediaengine.entity.NetworkLost
import com.cysavan.presentation.service.CallingDataManager
import com.cysavan.presentation.ui.adapter.MainViewPagerAdapter
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.presentation.ui.fragment.CallingDetailFragment
import com.cysavan.presentation.ui.fragment.CallingVideoFragment
import com.cysavan.presentation.ui.widget.viewpager.FixedSpeedScroller
import com.cysavan.presentation.ui.widget.viewpager.UpDownTransformer
import com.cysavan.publiclib.entity.media.ActionResult
import com.cysavan.publiclib.entity.reqresult.CtrlResult
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.utils.LeiaBoxUtils

import kotlinx.android.synthetic.main.activity_incall.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CallingActivity : BaseCallingActivity(), MainViewPagerAdapter.ViewPagerLoadInterface {

    override var TAG: String = "CallingActivity"

    /**
     * Both fragments are created on first access without synchronization, so they are meant to be
     * touched only from the main thread; the adapter holds them at index 0 (video) and index 1
     * (details).
     */
    private val mCallingDetailFragment by lazy(LazyThreadSafetyMode.NONE) { CallingDetailFragment() }
    private val mCallingVideoFragment by lazy(LazyThreadSafetyMode.NONE) { CallingVideoFragment() }

    private lateinit var mPagerAdapter: MainViewPagerAdapter
    /**
     * Initialising this from mCallingVideoFragment creates the video fragment when the activity is
     * built. onPageSelected replaces it, and onAudioVolumeIndication and onActivityResult use it
     * to pick their target.
     */
    private var mCurFragment: BaseLazyFragment = mCallingVideoFragment
    /**
     * Latest RTC stats from onRtcStats; showLocalNetworkQuality uses them to replace quality
     * levels 0, 7 and 8, and a null report clears them.
     */
    private var networkLost: NetworkLost? = null

    override fun joinChannelUserStateDataObserver(info: EntityOuterClass.Entity.ChannelUserStateInfo?, isJoin: Boolean) {
        info?.let {
            DebugUtils.logI("JoinChannelUserStateDataObserver $isJoin：${it.sessionState},userId:${it.userID}")
            // The video fragment is told about every join or leave. On a leave, it also reloads
            // the channel video view, but only when the user ID matches a member in
            // mTotalCallList.
            if (mCallingVideoFragment.isAdded) mCallingVideoFragment.joinChannelUser(it, isJoin)
            if (mCallingVideoFragment.isAdded) {
                val userMember = MiriRenPS.conferenceConfig.mTotalCallList.find { member -> member.leiaID == info.userID }
                userMember?.let {
                    if (!isJoin) {
                        mCallingVideoFragment.loadChannelVideoView(info)
                    }
                }
            }
            // The details fragment is notified for joins and leaves alike, without the isJoin
            // flag.
            if (mCallingDetailFragment.isAdded) mCallingDetailFragment.joinChannelUser(it)
        }
    }

    override fun updateChannelUser(info: EntityOuterClass.Entity.ChannelUserStateInfo) {
        if (mCallingVideoFragment.isAdded) mCallingVideoFragment.updateChannelUser(info)
        if (mCallingDetailFragment.isAdded) mCallingDetailFragment.updateChannelUser(info)
    }

    override fun resumeFullScreen() {
        if (mCallingVideoFragment.isAdded) mCallingVideoFragment.resumeFullScreen()
    }

    override fun quitChannelUserStateDataObserver(info: EntityOuterClass.Entity.ChannelUserStateInfo) {
        if (mCallingVideoFragment.isAdded) {
            var userName: String = ""
            // The display name is looked up asynchronously, so quitChannelUser runs inside the
            // callback. If the detail lookup returns null or no member matches, the name stays
            // empty.
            MiriRenPS.instance.getConferenceDetail(MiriRenPS.conferenceId.toString(),false) {
                it?.let {
                    if(it.members.isNotEmpty()){
                        val userMember = it.members.find { member -> member.leiaID == info.userID }
                        userName = userMember?.memberName ?: ""
                    }
                }
                mCallingVideoFragment.quitChannelUser(info, userName)
            }
        }
        // The details fragment is updated right away and does not wait for the name lookup above.
        if (mCallingDetailFragment.isAdded) mCallingDetailFragment.quitChannelUser(info)
    }

    override fun sessionStateDataObserver(sessionStateInfo: EntityOuterClass.Entity.SessionStateInfo?) {
        sessionStateInfo?.let {
            DebugUtils.logI("SessionStateDataObserver sessionState:${it.sessionState}", 1)
            when (it.sessionState) {
                // Session state 4 marks the call as talking. For callType 2 the media engine is
                // first set up from the session config, then the channel is entered and the
                // in-call UI is started.
                4 -> {
                    DebugUtils.logI("SESSION_TALKING_VALUE callType:${MiriRenPS.callingState.callType}", 1)
                    if (MiriRenPS.callingState.callType == 2) {
                        CallingDataManager.instance.initMediaEngineWithSessionConfig()
                    }
                    CallingDataManager.instance.enterMediaChannel()
                    enterInCallStatus()
                    if (mCallingVideoFragment.isAdded) mCallingVideoFragment.initTalkingMenuBtnState()
                }
                5 -> {
                    // Close notifications for any other session ID are ignored.
                    if (mViewModel.getSessionId() == sessionStateInfo.sessionId) {
                        // The enabled hang-up button works as a once-only guard: the first close
                        // reports error 13002 with the close reason and disables the button, so
                        // later close notices for this session skip the report but still call
                        // closeSession.
                        if (btn_hangup.isEnabled) {
                            DebugUtils.logI("sessionState closeReason:${sessionStateInfo.closeReason}")
                            ErrorEventManager.sendErrorMessage(13002, String.format(getString(R.string.exception_message_session_close), sessionStateInfo.closeReason))
                            btn_hangup.isEnabled = false
                        }
                        closeSession(sessionStateInfo.closeReason)
                    }
                }
            }
        }
    }

    override fun addAllAvatar(channelUserData: EntityOuterClass.Entity.ChannelUserData?) {
        if (mCallingVideoFragment.isAdded) mCallingVideoFragment.addAllAvatar(channelUserData)
    }

    override fun onAudioVolumeIndication(speakers: List<MediaAudioVolumeInfo>) {
        // The cast in the else branch assumes the current page is one of the two fragments in the
        // adapter.
        if (mCurFragment is CallingDetailFragment) {
            (mCurFragment as CallingDetailFragment).onAudioVolumeIndication(speakers)
        } else {
            (mCurFragment as CallingVideoFragment).onAudioVolumeIndication(speakers)
        }
    }

    override fun updateAvatarAdapter(entity: AvatarEntity) {
        if (mCallingVideoFragment.isAdded) mCallingVideoFragment.updateAdapter(entity)
        if (mCallingDetailFragment.isAdded) mCallingDetailFragment.updateAdapter(entity)
    }

    override fun flashLightStateChanged(onOff: Boolean) {
        // Any flashlight state report also marks the flashlight as available in the shared calling
        // state.
        MiriRenPS.callingState.isFlashLightEnable = true
        MiriRenPS.callingState.isFlashLight = onOff
        if (onOff) {
            btn_reverse_flashlight?.setBackgroundResource(R.drawable.ic_flashlight_on)
        } else {
            btn_reverse_flashlight?.setBackgroundResource(R.drawable.ic_flashlight_off)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_incall

    override fun initView() {
        super.initView()
        val fragmentManager = supportFragmentManager
        mPagerAdapter = MainViewPagerAdapter(fragmentManager)
        mPagerAdapter.setViewPagerLoadInterface(this)
        mPagerAdapter.addFragment(mCallingVideoFragment)
        mPagerAdapter.addFragment(mCallingDetailFragment)
        DebugUtils.logI("addFragment", 1)
        view_pager.adapter = mPagerAdapter
        // Swiping is turned off, so pages change only through setViewPagerCurrentItem.
        view_pager.setScrollable(false)
        // Reflection replaces the ViewPager's private mScroller with a FixedSpeedScroller, so
        // animated page changes take a fixed 300 ms with linear easing.
        val mScroller = ViewPager::class.java.getDeclaredField("mScroller")
        mScroller.isAccessible = true
        val scroller = FixedSpeedScroller(this, LinearInterpolator())
        scroller.setDuration(300)
        mScroller.set(view_pager, scroller)
        // The first argument reverses the drawing order so the up/down transformer stacks pages
        // correctly.
        view_pager.setPageTransformer(true, UpDownTransformer())
    }

    override fun initListener() {
        super.initListener()
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // getItem returns the same fragment instances that were added in initView, so
                // mCurFragment is always one of the two fields.
                mCurFragment = mPagerAdapter.getItem(position)
            }

        })
    }

    /**
     * Index 1 is the details page. Showing it calls onInVisible on the video fragment, and any
     * other index calls onVisible. The page switch itself is not animated.
     */
    fun setViewPagerCurrentItem(item: Int) {
        if (item == 1) {
            if (mCallingVideoFragment.isAdded) mCallingVideoFragment.onInVisible()
        } else {
            if (mCallingVideoFragment.isAdded) mCallingVideoFragment.onVisible()
        }
        view_pager.setCurrentItem(item, false)
    }

    /**
     * 开启或关闭摄像头
     */
    fun switchCamera(qualityLevel: Int) {
        if (MiriRenPS.callingState.isCameraOpen) {
            mViewModel.closeCamera(this)
        } else {
            mViewModel.openCamera(this, qualityLevel, true)
        }
    }

    // 摄像头已开启且处于允许切换前后置摄像头的控制模式
    private fun checkReverseCameraCondition(): Boolean {
        // In screen-sharing mode the front/back switch is allowed only while no share is active;
        // modes not listed here never allow it.
        return MiriRenPS.callingState.isCameraOpen && (MiriRenPS.callingState.mControlMode == NORMAL_MODE
                || (MiriRenPS.callingState.mControlMode == SCREENSHARING_MODE && !MiriRenPS.callingState.isScreenSharing)
                || MiriRenPS.callingState.mControlMode == MARK_MODE
                || MiriRenPS.callingState.mControlMode == WHITEBOARD_MODE
                || MiriRenPS.callingState.mControlMode == FREEZE_MODE
                || MiriRenPS.callingState.mControlMode == SLAM_MODE)
    }

    fun endOfCall() {
        DebugUtils.logI("endOfCall", 1)
        val session = LeiaBoxEngine.getInstance().callManager().curCallSession
        // A remote end-call request is sent only when the engine has a current call session and a
        // session ID is stored. Otherwise the session is closed locally with reason 20. The timer
        // is stopped in both cases.
        if (session != null && MiriRenPS.conferenceConfig.mSessionId.isNotEmpty()) {
            mViewModel.endCall()
        } else {
            closeSession(20)
        }
        stopTimeCount()
    }

    override fun destroyCallingActivity() {
        super.destroyCallingActivity()
        DebugUtils.logI("$TAG, destroyCallingActivity:${txt_hangup_tip.visibility == View.VISIBLE}", 1)
        if (mCallingVideoFragment.isAdded) {
            // The video fragment's pending handler messages are removed so they do not run after
            // teardown, and the orientation is reset to portrait.
            mCallingVideoFragment.removeHandlerCallbacksAndMessages()
        }
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onRtcStats(netLost: NetworkLost?) {
        this.networkLost = netLost
    }

    /**
     * The level comes from the worse of the downlink and uplink loss rates. For example, down 25
     * and up 12 give 25, which is level 2; 90 or more gives 6.
     */
    private fun getQualityLevel(networkLost: NetworkLost): Int {
        val packetLossLevel = Math.max(networkLost.downPacketLossRate, networkLost.upPacketLossRate)
        return when {
            packetLossLevel < 10 -> 1
            packetLossLevel < 30 -> 2
            packetLossLevel < 50 -> 3
            packetLossLevel < 70 -> 4
            packetLossLevel < 90 -> 5
            else -> 6
        }
    }

    /**
     * Levels 4, 5 and 6 show poor, bad and no-signal text; any other level hides the label. Levels
     * 0, 7 and 8 are replaced by the level derived from cached packet loss when stats exist. For
     * example, level 0 with down 55 and up 40 becomes 4, which shows the poor label.
     */
    override fun showLocalNetworkQuality(qualityLevel: Int) {
        if (mCallingVideoFragment.isAdded) {
            // The video fragment's view is assumed to exist once the fragment is added.
            val tvSignal = mCallingVideoFragment.view!!.findViewById<TextView>(R.id.tv_signal)
            tvSignal.visibility = View.VISIBLE
            val realQualityLevel = if (qualityLevel == 0 ||
                    qualityLevel == 7 ||
                    qualityLevel == 8) {
                networkLost?.let {
                    getQualityLevel(it)
                } ?: qualityLevel
            } else {
                qualityLevel
            }
            when (realQualityLevel) {
                4 -> {
                    tvSignal.text = getString(R.string.txt_signal_poor)
                }
                5 -> {
                    tvSignal.text = getString(R.string.txt_signal_bad)
                }
                6 -> {
                    tvSignal.text = getString(R.string.txt_signal_no)
                }
                else -> {
                    tvSignal.visibility = View.GONE
                }
            }
        }
    }

    override fun cameraStatusLiveDataObserver(isOpen: Boolean) {
        if (isOpen) {
            btn_opencamera?.setBackgroundResource(R.drawable.icon_camera_enable)
            CallingDataManager.instance.setVideoState(true)
            // When the camera opens, the flashlight is turned back on only if the feature is
            // enabled and CallingDataManager still records it as on.
            if (isEnableFlashLight) {
                if (CallingDataManager.instance.flashLightState) {
                    CallingDataManager.instance.openFlashLight()
                }
            }
        } else {
            CallingDataManager.instance.setVideoState(false)
            // When the camera closes, the flashlight is switched off, its button is kept visible
            // with the off icon, and the shared state is set to off.
            if (isEnableFlashLight) {
                CallingDataManager.instance.closeFlashLight()
                btn_reverse_flashlight?.visibility = View.VISIBLE
                MiriRenPS.callingState.isFlashLight = false
                btn_reverse_flashlight?.setBackgroundResource(R.drawable.ic_flashlight_off)
            }
            btn_opencamera?.setBackgroundResource(R.drawable.icon_camera_disable)
        }
        if (isOpen) {
            processReverseCameraUiByCameraStatus(true)
        } else {
            // Closing the camera clears the front-camera flag, so the next open starts with the
            // rear icon.
            MiriRenPS.callingState.isFrontCamera = false
            processReverseCameraUiByCameraStatus(false)
        }
    }

    private fun processReverseCameraUiByCameraStatus(show: Boolean) {
        // The switch button is shown only when the camera is open and checkReverseCameraCondition
        // passes; otherwise it is hidden and reset to the rear icon.
        if (show && checkReverseCameraCondition()) {

            // The front/rear icon is updated only when smart-device mode or the USB camera is
            // disabled; with both enabled, only visibility changes.
            if (!SettingShared.isEnableSmartDevice(LeiaBoxUtils.getContext()) ||!SettingShared.isEnableUSBCamera(LeiaBoxUtils.getContext())) {
                if (MiriRenPS.callingState.isFrontCamera) {
                    btn_reverse_camera?.setBackgroundResource(R.drawable.icon_camera_front)
                } else {
                    btn_reverse_camera?.setBackgroundResource(R.drawable.icon_camera_revert)
                }
            }
            btn_reverse_camera?.visibility = View.VISIBLE
            // The visible_flag tag mirrors the button's visibility for code that reads the tag
            // rather than the view state.
            btn_reverse_camera?.setTag(R.id.visible_flag, true)
        } else {
            btn_reverse_camera?.visibility = View.GONE
            btn_reverse_camera?.setBackgroundResource(R.drawable.icon_camera_revert)
            btn_reverse_camera?.setTag(R.id.visible_flag, false)
        }
    }

    override fun micStatusLiveDataObserver(isOpen: Boolean) {
        if (isOpen) {
            btn_mic?.setBackgroundResource(R.drawable.icon_microphone_enable)
        } else {
            btn_mic?.setBackgroundResource(R.drawable.icon_microphone_disable)
        }
    }

    override fun speakerStatusLiveDataObserver(isOpen: Boolean) {
        if (isOpen) {
            btn_speaker?.setBackgroundResource(R.drawable.icon_speaker_enable)
        } else {
            btn_speaker?.setBackgroundResource(R.drawable.icon_speaker_disable)
        }
    }

    override fun scanLiveDataObserver(result: String) {
        // The device toast appears for 2 seconds, and only while the camera switch button is
        // visible. The device list is refreshed in every case.
        if (btn_reverse_camera.visibility == View.VISIBLE) {
            tv_device_toast.visibility = View.VISIBLE
            tv_device_toast.postDelayed(Runnable {
                tv_device_toast.visibility = View.GONE
            }, 2000)
        }
        if (mCallingVideoFragment.isAdded) {
            mCallingVideoFragment.getDevicesAdapter()?.notifyDataSetChanged()
        }
    }

    override fun networkConnectChanged(connect: Boolean) {
        // When the connection is lost, the network hint is shown with the unavailable text; when
        // it comes back, the hint is hidden.
        if (connect) {
            txt_network_hint.visibility = View.GONE
        } else {
            txt_network_hint.visibility = View.VISIBLE
            txt_network_hint.text = getString(R.string.label_network_unavailable)
        }
    }


    override fun processSlamMarkUpdate(notify: DrawRevokeNotify) {
        launch {
            withContext(Dispatchers.Main) {
                // A revoke with number 0 clears all 2D marks; any other number removes just the
                // matching marks. This runs on the main dispatcher.
                if (notify.number != 0) {
                    rl_slam.removeSlam2dMark(notify)
                } else {
                    rl_slam.clearSlam2dMark()
                }
            }

        }
    }

    /**
     * 频道内信息
     */
    override fun channelMsgNotify(info: EntityOuterClass.Entity.ChannelMsgInfo) {
        if (mCallingVideoFragment.isAdded) {
            mCallingVideoFragment.processChannelMsgNotify(info)
        }
    }


    override fun processMarkOperation(mark: SyncMarkNotify) {
        if (mCallingVideoFragment.isAdded) {
            mCallingVideoFragment.processMarkOperation(mark)
        }
    }

    override fun addSlamMark(mark: SlamMarkNotify) {
        if (mCallingVideoFragment.isAdded) {
            mCallingVideoFragment.addSlamMark(mark)
        }
    }

    override fun processDrawLiveData(drawData: DrawDataWebNotify) {
        if (mCallingVideoFragment.isAdded) {
            mCallingVideoFragment.processDrawLiveData(drawData)
        }
    }

    override fun processClearDraw() {
        if (mCallingVideoFragment.isAdded) {
            mCallingVideoFragment.processClearDraw()
        }
    }

    override fun processRevokeDraw(drawDataArray: DrawDataArrayNotify) {
        if (mCallingVideoFragment.isAdded) {
            mCallingVideoFragment.processRevokeDraw(drawDataArray)
        }
    }

    override fun progressChanged() {
        if (mCallingVideoFragment.isAdded) mCallingVideoFragment.progressChanged()
    }

    override fun processOperationResult(result: ActionResult) {
        if (mCallingVideoFragment.isAdded) mCallingVideoFragment.processOperationResult(result)
    }

    /***************************进入房间******************************/
    override fun enterInCallStatus() {
        // Waits one second on the main dispatcher before hiding the connecting hint and starting
        // the timer.
        launch(Dispatchers.Main) {
            delay(1000)
            hideConnectHint()
        }
    }

    //隐藏"连接中"提示，开始计时
    private fun hideConnectHint() {
        // A conferenceId of -1 skips the meeting-code update; the hint and timer are handled
        // either way.
        if (MiriRenPS.conferenceId != -1) {
            updateMeetingCode(MiriRenPS.conferenceConfig.currentConference.code)
        }
        // The timer starts only if the details fragment is attached at this moment; if it is not,
        // the connecting hint stays and no count begins.
        if (mCallingDetailFragment.isAdded) {
            mCallingDetailFragment.view!!.findViewById<TextView>(R.id.txt_connection_hint).visibility = View.GONE
            mCallingDetailFragment.view!!.findViewById<LinearLayout>(R.id.ll_time).visibility = View.VISIBLE
            startTimeCount()
        }
    }

    /***************************计时******************************/
    private fun startTimeCount() {
        // A base of 0 means no call timer has started yet. Otherwise the stored base is reused, so
        // a restarted activity continues the same elapsed count instead of resetting it.
        if (MiriRenPS.callingState.chronometerBase == 0L) {
            MiriRenPS.callingState.chronometerBase = SystemClock.elapsedRealtime()
        }
        //使用开机到现在的时间，避免时间因修改手机时间导致的计时异常
        chronometer_video.base = MiriRenPS.callingState.chronometerBase
        //开始计时
        chronometer_video.start()
        //设置计时的监听
        chronometer_video.setOnChronometerTickListener { chronometer ->
            val time = SystemClock.elapsedRealtime() - chronometer.base
            // Elapsed milliseconds are split into hours, minutes and seconds, each padded to two
            // digits. For example, 3,725,000 ms gives h = 1, m = (3,725,000 − 3,600,000) / 60,000
            // = 2 and s = 5, shown as "01:02:05".
            val h = (time / (1000 * 60 * 60)).toInt() //小时
            val m = ((time - h * 3600 * 1000) / (1000 * 60)).toInt() //分
            val s = ((time - h * 3600 * 1000 - m * 60 * 1000) / 1000).toInt() //秒，取余后秒
            val hh = if (h < 10) "0$h" else h.toString() + ""
            val mm = if (m < 10) "0$m" else m.toString() + ""
            val ss = if (s < 10) "0$s" else s.toString() + ""
            val timeFormat = hh + ":" + mm + ":" + ss
            chronometer.text = timeFormat
        }
    }

    private fun stopTimeCount() {
        // Stopping moves the chronometer's base to now and then halts it. The stored
        // chronometerBase in callingState is left unchanged.
        if (mCallingDetailFragment.isAdded && chronometer_video != null) {
            chronometer_video.base = SystemClock.elapsedRealtime()
            chronometer_video.stop()
        }
    }

    private fun updateMeetingCode(code: String) {
        if (mCallingDetailFragment.isAdded) mCallingDetailFragment.updateMeetingCode(code)
    }

    override fun showHangupTip(tips: Int) {
        // The tip is brought to the front so it draws above the pager and video views.
        txt_hangup_tip.visibility = View.VISIBLE
        txt_hangup_tip.bringToFront()
        txt_hangup_tip.text = getString(tips)
    }

    override fun controlChange(ctrlResult: CtrlResult<String>) {
        if (mCallingVideoFragment.isAdded) {
            mCallingVideoFragment.processCtrlLiveData(ctrlResult)
            // Control results always reach the video fragment, but screen-share handling runs only
            // when the SDK config enables screen sharing.
            if(MiriRenPS.sdkConfig.needScreenShare){
                mCallingVideoFragment.processScreenSharing(ctrlResult)
            }
        }
    }

    override fun gotoMainActivity(delayMills: Int) {
        if (mCallingVideoFragment.isAdded) {
            // Video is cleared on the video fragment before the base class handles navigation.
            mCallingVideoFragment.clearVideo()
        }
        super.gotoMainActivity(delayMills)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded only while the video page is the current, attached page; results
        // that arrive while the details page is showing are not passed on.
        if (mCurFragment is CallingVideoFragment && mCurFragment.isAdded) {
            mCurFragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onPageLoaded(fragment: BaseLazyFragment) {
        // Only the video fragment's load signals that the pager setup is done; the details
        // fragment's load is ignored.
        if(fragment is CallingVideoFragment){
            initViewPagerDone()
        }
    }
}
