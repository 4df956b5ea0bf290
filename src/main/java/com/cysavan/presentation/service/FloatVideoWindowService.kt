/*
 * Keeps the in-call floating video window alive as a foreground service and, while it runs, turns
 * call, channel and cooperation events into updates of shared call state. onCreate registers the
 * service on the CysavanEvent bus and subscribes a fixed set of LiveDataBus observers, guarded by
 * the companion flag isShowFloatWindow; onDestroy undoes both only when that flag is set. A
 * FloatWindowBean event with show set builds the window after a configured delay and fills it with
 * a video view or a wait tip. The observers feed CallingDataManager and MiriRenPS.callingState,
 * and a closed session or a stopped call tears the call down.
 */
package com.cysavan.presentation.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer

import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.entity.proto.Sync
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.hileiaps.floatview.CysavanFloat
import com.cysavan.hileiaps.floatview.enums.SidePattern
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.MiriRenPSManager
import com.cysavan.hileiaps.manager.core.ErrorEventManager
import com.cysavan.hileiaps.manager.core.EventManager
import com.cysavan.hileiaps.manager.core.FREEZE_MODE
import com.cysavan.hileiaps.manager.core.MARK_MODE
import com.cysavan.hileiaps.manager.core.NORMAL_MODE
import com.cysavan.hileiaps.manager.core.SCREENSHARING_MODE
import com.cysavan.hileiaps.manager.core.SLAM_MODE
import com.cysavan.hileiaps.manager.core.WHITEBOARD_MODE
import com.cysavan.hileiaps.manager.data.FloatWindowBean
import com.cysavan.hileiaps.manager.data.MessageEntity
import com.cysavan.hileiaps.manager.enums.ConferenceUserState
import com.cysavan.hileiaps.manager.enums.PSConferenceState
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.net.model.MeetingTagEntity
import com.cysavan.hileiaps.net.model.TagEntity
import com.cysavan.hileiaps.net.model.TargetEntity
import com.cysavan.hileiaps.service.NotificationBuilderUtils
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.hileiaps.utils.ExtUtils
import com.cysavan.hileiaps.utils.NotificationUtils
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.mediaengine.MediaViewHolder
import com.cysavan.presentation.ui.widget.float_.InCallView
import com.cysavan.publiclib.bgstart.NotificationKeepReceiver
import com.cysavan.publiclib.entity.reqresult.CtrlResult
import com.cysavan.publiclib.event.CysavanEvent
import com.cysavan.publiclib.event.annotation.Subscribe
import com.cysavan.publiclib.event.thread.EventThread
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.FileUtils
import com.cysavan.publiclib.utils.GsonUtils
import com.cysavan.publiclib.utils.HandlerUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.OnMultiClickListener
import com.cysavan.publiclib.utils.SoundPlayUtil
import com.cysavan.publiclib.utils.SpKeyUtil
import com.cysavan.publiclib.utils.TimeUtils
import com.cysavan.publiclib.utils.image.ImageUtils
import com.cysavan.publiclib.video.Util

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class FloatVideoWindowService : Service() {

    companion object {
        const val TAG = "FloatVideoWindowService"
        /**
         * Lives in the companion, so every instance in the process shares it: onCreate registers
         * only when it is false, and onDestroy cleans up only when it is true.
         */
        var isShowFloatWindow = false
    }

    /**
     * Root view of the floating window, built by initWindow after the configured delay;
     * showFloatingWindow does nothing while it is null.
     */
    private var mFloatingLayout: FrameLayout? = null
    /**
     * Set false when the observers are registered and true on the first unregister, so
     * removeObserver runs at most once per registration.
     */
    private var isUnregistered = false
    /**
     * Set true when SessionStateDataObserver has already ended the call, which makes the
     * MessageEntity handler skip its own teardown for the stop message.
     */
    private var endBySession = false
    /**
     * Runs on the main thread with a SupervisorJob, so one failing child does not cancel the
     * others; cancelled in onDestroy, which also drops a pending deleteFile job.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Handle of the five-second camera poll started in onStartCommand, kept so a restart or
     * onDestroy can dispose of it.
     */
    private var mIntervalDisposable: Disposable? = null
    /**
     * These lazies return the same observer instance every time, which removeObserver needs to
     * match what observeForever added; NONE means first access takes no lock.
     */
    private val mCooperationInfoObserver by lazy(LazyThreadSafetyMode.NONE) {
        CooperationObserver()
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
    private val mChannelMsgLiveDataObserver by lazy(LazyThreadSafetyMode.NONE) {
        ChannelMsgLiveDataObserver()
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
    /**
     * Collects the subscriptions made by saveNewFile.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate() {
        super.onCreate()
        DebugUtils.logI("FloatVideoWindowService:onCreate", 1)
        // A second onCreate while the flag is set leaves the existing registrations as they are,
        // so observers are never added twice.
        if (!isShowFloatWindow) {
            isShowFloatWindow = true
            endBySession = false
            CysavanEvent.get().register(this)
            registerForeverObserver()
        }
    }

    /**
     * On Android O and later promotes the service to the foreground; below O it does nothing. It
     * uses the shared builder from NotificationBuilderUtils if there is one, otherwise a fallback
     * notification whose tap intent goes to NotificationKeepReceiver.
     */
    private fun startKeepForegroundService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Elvis fallback: the run block is used only when there is no builder or build() gives
            // null.
            val notification = NotificationBuilderUtils.getNotificationBuilder()?.build() ?: run {
                val receiverIntent = Intent(applicationContext, NotificationKeepReceiver::class.java)
                receiverIntent.action = "com.cysavan.publiclib.bgstart.service.ACTION_CLICK_NOTIFICATION"
                NotificationUtils.createNotification(
                    applicationContext,
                    LeiaBoxUtils.getContext().getString(R.string.app_name),
                    LeiaBoxUtils.getContext().getString(R.string.service_running),
                    getApplicationInfo().icon,
                    receiverIntent
                )
            }
            // From Android T the three-argument startForeground is used with type 0, and nothing
            // is started if the notification is null; below T the notification is passed on
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (notification != null) {
                    startForeground(NotificationBuilderUtils.KEY_NOTIFICATION_ID, notification, 0)
                }
            } else {
                startForeground(NotificationBuilderUtils.KEY_NOTIFICATION_ID, notification)
            }
        }
    }

    /**
     * Each start enters the foreground again and replaces the camera poll. The return value
     * START_NOT_STICKY tells the system not to recreate the service after it is killed.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        DebugUtils.logI("FloatVideoWindowService:onStartCommand", 1)
        startKeepForegroundService()
        // The old poll is disposed first so repeated start commands never leave several intervals
        // running.
        mIntervalDisposable?.dispose()
        // The interval emits first after 5000 ms and then every 5000 ms; it ticks on the io
        // scheduler and the check runs on the main thread.
        mIntervalDisposable = Observable.interval(5000, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // A positive camera error code on any tick asks CallingDataManager to open the
                // camera again, so retries go on every five seconds while the error lasts.
                if (MediaEngineHolder.getInstance().cameraErrorCode > 0) {
                    XLog.i(TAG, "getCameraErrorCode > 0")
                    CallingDataManager.instance.openCamera()
                }
            }
        return START_NOT_STICKY
    }

    /**
     * Delivered on the main thread. It acts only on PSCallStateStopped, only while the float
     * window is shown, and only if the session observer has not already ended the call.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    fun onMessageChange(msg: MessageEntity) {
        if (!endBySession && msg.messageID == PSConferenceState.PSCallStateStopped
            .value && CallingDataManager.instance.isShowingFloatWindow()
        ) {
            endBySession = false
            // Clearing the show flag first makes any repeated stop message fail the
            // isShowingFloatWindow check.
            CallingDataManager.instance.setShowFloatWindow(false)
            MiriRenPS.callingState.isScreenSharing = false
            deleteFile()
            SoundPlayUtil.getInstance(LeiaBoxUtils.getContext()).playEndCallSound()
            CallingDataManager.instance.destroy()
        }
    }

    /**
     * Only show=true is handled here; a bean with show=false causes no action in this service.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    fun onMessageChange(msg: FloatWindowBean) {
        if (msg.show) {
            initWindow()
        }
    }

    /**
     * The poll, the show flag and the coroutine scope are always cleaned up; bus, observer and
     * window cleanup run only when this instance owns the shared flag.
     */
    override fun onDestroy() {
        super.onDestroy()
        DebugUtils.logI("FloatVideoWindowService:onDestroy", 1)
        if (mIntervalDisposable != null && !mIntervalDisposable!!.isDisposed) {
            mIntervalDisposable?.dispose()
            mIntervalDisposable = null
        }
        CallingDataManager.instance.setShowFloatWindow(false)
        scope.cancel()
        if (isShowFloatWindow) {
            CysavanEvent.get().unregister(this)
            unregisterFloatObserver()
            // The tag must match the one given to setTag in showFloatingWindow, or the window
            // would stay on screen.
            CysavanFloat.dismiss("FloatVideoWindowService")
            if (mFloatingLayout != null) {
                mFloatingLayout?.removeAllViews()
                mFloatingLayout = null
            }
            isShowFloatWindow = false
        }
    }

    /**
     * Guards unregisterForeverObserver so a second call after the first does not remove the
     * observers again.
     */
    private fun unregisterFloatObserver() {
        if (!isUnregistered) {
            isUnregistered = true
            unregisterForeverObserver()
        }
    }

    /**
     * Builds the root view on HandlerUtils.handler after showDelay ms. A configured floatView
     * class wins over InCallView; if neither is configured, mFloatingLayout keeps its current
     * value.
     */
    private fun initWindow() {
        DebugUtils.logI("FloatVideoWindowService initWindow start")
        HandlerUtils.handler.postDelayed({
            // The flag is checked again because the service may have been destroyed during the
            // delay.
            if (!isShowFloatWindow) {
                return@postDelayed
            }
            if (MiriRenPSManager.WIDGET_CONFIG.floatView != null) {
                val clazz = MiriRenPSManager.WIDGET_CONFIG.floatView?.name
                // The view is created by class name through Util.newInstanceView; a non-null
                // result that is not a FrameLayout makes this cast throw ClassCastException.
                mFloatingLayout = Util.newInstanceView(clazz, getApplicationContext()) as FrameLayout?
            } else if (MiriRenPSManager.WIDGET_CONFIG.inCallFloatResourceId != -1) {
                val context: Context = applicationContext
                // Used only when inCallFloatResourceId is not -1, which marks it as set.
                mFloatingLayout = InCallView(context)
            }
            DebugUtils.logI("FloatVideoWindowService initWindow end")
            if (mFloatingLayout == null) {
                return@postDelayed
            }

            showFloatingWindow()
        }, MiriRenPSManager.WIDGET_CONFIG.showDelay.toLong())
    }

    /**
     * Shows the window through CysavanFloat using the WIDGET_CONFIG pattern, drag and location,
     * mirrored on X and snapping to the side, under the tag that dismiss, isShow and updateGravity
     * look up. The setLayout callback wires the click area and puts either a video view or the
     * wait tips into the layout.
     */
    private fun showFloatingWindow() {
        DebugUtils.logI("FloatVideoWindowService showFloatingWindow")
        mFloatingLayout?.let {
            val application = LeiaBoxUtils.getContext()
            CysavanFloat.with(application)
                .setShowPattern(MiriRenPSManager.WIDGET_CONFIG.showPattern)
                .setSidePattern(SidePattern.RESULT_SIDE)
                .setMirrorX(true)
                .setDragEnable(MiriRenPSManager.WIDGET_CONFIG.enableDrag)
                .setLocation(MiriRenPSManager.WIDGET_CONFIG.locationX, MiriRenPSManager.WIDGET_CONFIG.locationY)
                .setLayout(it) { view ->
                    val clickView = view.findViewById<View>(R.id.clickView)
                    // A click leads to the in-call screen through the configured navigatorEngine;
                    // a null engine makes the click do nothing.
                    clickView?.setOnClickListener(object : OnMultiClickListener() {
                        override fun onMultiClick(v: View?) {
                            val navigatorEngine = MiriRenPS.sdkConfig.navigatorEngine
                            navigatorEngine?.navigateServiceToInCall(this@FloatVideoWindowService)
                        }
                    })
                    val videoViewParent = view.findViewById<CardView>(R.id.video_parent)
                    val waitTips = view.findViewById<LinearLayout>(R.id.ll_tips)
                    // Layouts without both video_parent and ll_tips get the click handler but no
                    // video handling.
                    if (videoViewParent == null || waitTips == null) {
                        return@setLayout
                    }
                    // Video is offered only when a media view exists and the engine reports being
                    // in a channel; otherwise the wait tips are shown.
                    if (MediaViewHolder.getInstance().mediaView != null && MediaEngineHolder.getInstance()
                            .isInChannel("")
                    ) {
                        var videoUserId = ""
                        // In full-video mode the full-screen user is shown; otherwise the local
                        // camera is shown, and only while a camera engine exists and is in use.
                        if (MiriRenPSManager.WIDGET_CONFIG.showFullVideo) {
                            videoUserId = MiriRenPS.conferenceConfig.fullScreenId
                        } else {
                            if (MiriRenPSManager.WIDGET_CONFIG.showFullVideo || MediaEngineHolder.getInstance()
                                    .cameraEngine == null || !MediaEngineHolder.getInstance()
                                    .cameraEngine.inUse()
                            ) {
                                videoViewParent.removeAllViews()
                                videoViewParent.visibility = View.GONE
                                waitTips.visibility = View.VISIBLE
                                return@setLayout
                            }
                            // The local user id is used, and the engine's landscape setting
                            // follows WIDGET_CONFIG.videoLandscape.
                            videoUserId = LeiaBoxUtils.getCallManager().selfUserId
                            MediaEngineHolder.getInstance().mediaEngine.setLandscape(
                                MiriRenPSManager.WIDGET_CONFIG.videoLandscape
                            )
                        }
                        DebugUtils.logI("FloatVideoWindowService showFloatingWindow videoUserId:$videoUserId")
                        // An empty id, such as the cleared fullScreenId left after exitFullScreen,
                        // gives the wait tips instead of a video.
                        if (ExtUtils.isNullString(videoUserId)) {
                            videoViewParent.removeAllViews()
                            videoViewParent.visibility = View.GONE
                            waitTips.visibility = View.VISIBLE
                        } else {
                            videoViewParent.visibility = View.VISIBLE
                            waitTips.visibility = View.GONE
                            // The user's view is removed from mediaView and added again, and the
                            // new parentView, sized to fill, is the only child of video_parent.
                            videoViewParent.removeAllViews()
                            MediaViewHolder.getInstance().mediaView.removeVideoView(videoUserId)
                            val videoView =
                                MediaViewHolder.getInstance().mediaView.addVideoView(videoUserId)
                            videoView.parentView.layoutParams =
                                ConstraintLayout.LayoutParams(
                                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                                    ConstraintLayout.LayoutParams.MATCH_PARENT
                                )
                            videoViewParent.addView(videoView.parentView)
                        }
                    } else {
                        videoViewParent.removeAllViews()
                        videoViewParent.visibility = View.GONE
                        waitTips.visibility = View.VISIBLE
                    }
                }
                .setTag("FloatVideoWindowService")
                .show()
        }
    }

    /**
     * Logs the new orientation, and if the tagged float window is on screen asks CysavanFloat to
     * place it again for the new screen size.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val orientation = if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            "横向屏幕"
        } else {
            "竖向屏幕"
        }
        DebugUtils.logI("系统的屏幕方向发生改变,修改后的屏幕方向为：$orientation", 1)
        if (CysavanFloat.isShow("FloatVideoWindowService")) {
            CysavanFloat.updateGravity("FloatVideoWindowService")
        }
    }

    /**
     * The service cannot be bound: bindService clients receive no binder.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * observeForever ties the observers to no lifecycle, so they stay active until removeObserver;
     * the keys here must match those in unregisterForeverObserver one for one.
     */
    private fun registerForeverObserver() {
        // Resetting this lets the next unregisterFloatObserver call remove these registrations.
        isUnregistered = false
        LiveDataBus.get("call_session_state_changed").observeForever(mSessionStateObserver)
        LiveDataBus.get("channel_cooperation_mode_change").observeForever(mCooperationInfoObserver)
        LiveDataBus.get("channel_notify_draw_data").observeForever(mDrawLiveDataObserver)
        LiveDataBus.get("channel_notify_draw_clear").observeForever(mDrawClearLiveDataObserver)
        LiveDataBus.get("channel_notify_draw_revoke").observeForever(mDrawRevokeLiveDataObserver)
        LiveDataBus.get("call_user_state_changed").observeForever(mUpdateChannelObserver)
        LiveDataBus.get("call_user_quited").observeForever(mQuitChannelObserver)
        LiveDataBus.get("channel_message_status_change").observeForever(mChannelMsgLiveDataObserver)
    }

    private fun unregisterForeverObserver() {
        LiveDataBus.get("call_session_state_changed").removeObserver(mSessionStateObserver)
        LiveDataBus.get("channel_cooperation_mode_change").removeObserver(mCooperationInfoObserver)
        LiveDataBus.get("channel_notify_draw_data").removeObserver(mDrawLiveDataObserver)
        LiveDataBus.get("channel_notify_draw_clear").removeObserver(mDrawClearLiveDataObserver)
        LiveDataBus.get("channel_notify_draw_revoke").removeObserver(mDrawRevokeLiveDataObserver)
        LiveDataBus.get("call_user_state_changed").removeObserver(mUpdateChannelObserver)
        LiveDataBus.get("call_user_quited").removeObserver(mQuitChannelObserver)
        LiveDataBus.get("channel_message_status_change").removeObserver(mChannelMsgLiveDataObserver)
    }

    /**
     * Acts only when userId is the current full-screen user. The launch is dispatched on Main, so
     * when called on the main thread fullScreenId is already cleared before showFloatingWindow
     * runs. Example: fullScreenId "u1" and u1 quits; the id becomes "" and, in full-video mode,
     * the redraw shows the wait tips.
     */
    private fun exitFullScreen(userId: String) {
        if (MiriRenPS.conferenceConfig.fullScreenId == userId) {
            scope.launch {
                DebugUtils.logI("exitFullScreen userId:$userId")
                showFloatingWindow()
            }
            MiriRenPS.conferenceConfig.fullScreenId = ""
        }
    }

    /**
     * Deletes last_exit_save_filename.jpg from the SDK file directory on the IO dispatcher; it
     * does nothing when the directory is null and never runs if the scope is cancelled first.
     */
    private fun deleteFile() {
        scope.launch(Dispatchers.IO) {
            val channelPath = MiriRenPS.instance.getSDKFileDir()
            if (channelPath != null) {
                val filepath = channelPath + File.separator + "last_exit_save_filename.jpg"
                val file = File(filepath)
                FileUtils.deleteFile(file)
            }
        }
    }

    /**
     * Reports how the call ended and moves MiriRenPS to the matching end state, based on the
     * current PSState; states not listed are left unchanged. A talking state with hint 20 reports
     * callStateFinished, and any other hint reports callStateStopped, e.g. CalleeConferenceTalking
     * with 20 gives callStateFinished and then CalleeConferenceEndTalking.
     */
    private fun endConferenceState(hintByReasonCode: Int) {
        DebugUtils.logI("endConferenceState hintByReasonCode:$hintByReasonCode")
        when (MiriRenPS.state) {
            // A caller still waiting to join reports a cancel with code 10 and moves to
            // CallerConferenceCancel with cancel code Terminate.
            PSState.CallerConferenceWaitingJoinChannel -> {
                EventManager.callStateCancelled(MiriRenPS.conferenceId, 10)
                MiriRenPS.cancelCode = ConferenceUserState.ConferenceUserStateTerminate
                MiriRenPS.instance.setState(PSState.CallerConferenceCancel)
            }

            // A callee still waiting, and an invitee waiting in the next branch, both report a
            // decline with code 6 and get the Refused cancel state.
            PSState.CalleeConferenceWaitingJoinChannel -> {
                DebugUtils.logI("被呼叫人等待中：SESSION_CLOSED", 1)
                EventManager.callStateDeclined(
                    MiriRenPS.conferenceId, MiriRenPS.currentNo,
                    6
                )
                MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateRefused)
            }

            PSState.JoinMeetingWaitingJoinChannel -> {
                DebugUtils.logI("被邀请人等待中：SESSION_CLOSED", 1)
                EventManager.callStateDeclined(
                    MiriRenPS.conferenceId, MiriRenPS.currentNo,
                    6
                )
                MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateRefused)
            }

            PSState.CallerConferenceTalking -> {
                if (hintByReasonCode == 20) {
                    EventManager.callStateFinished(MiriRenPS.conferenceId)
                } else {
                    EventManager.callStateStopped(MiriRenPS.conferenceId, 1)
                }
                MiriRenPS.instance.setState(PSState.CallerConferenceEndTalking)
            }

            PSState.CalleeConferenceTalking, PSState.JoinMeetingTalking -> {
                if (hintByReasonCode == 20) {
                    EventManager.callStateFinished(MiriRenPS.conferenceId)
                } else {
                    EventManager.callStateStopped(MiriRenPS.conferenceId, 1)
                }
                MiriRenPS.instance.setState(PSState.CalleeConferenceEndTalking)
            }
            else -> {}
        }
    }

    /**
     * Other status values are ignored.
     */
    fun processChannelMsgNotify(info: EntityOuterClass.Entity.ChannelMsgInfo) {
        // status 6: a file has been received
        if (info.status == 6) {
            processReceivedFile(info)
        }
    }

    /**
     * Type 1 goes to the whiteboard and type 2 is only copied into the SDK directory; any other
     * type is logged and dropped.
     */
    private fun processReceivedFile(info: EntityOuterClass.Entity.ChannelMsgInfo) {
        XLog.i(TAG, "processCooperation ReceivedFile:" + info.type)
        DebugUtils.logI("processChannelMsgNotify status:" + info.status, 1)
        when (info.type) {
            1 -> {
                insertBitmapToBoard(info)
            }
            2 -> {
                val localPath: String = info.localPath
                saveNewFile(localPath)
            }
            else -> {
            }
        }
    }

    /**
     * Takes effect only in whiteboard mode; in other modes the file is neither saved nor shown.
     * getUriForFile throws IllegalArgumentException if the path is outside the provider's
     * configured roots. The log prints the URI from before the update, because whiteBoardUri is
     * set afterwards.
     */
    private fun insertBitmapToBoard(info: EntityOuterClass.Entity.ChannelMsgInfo) {
        if (MiriRenPS.callingState.mControlMode == WHITEBOARD_MODE) {
            val uri: Uri = FileProvider.getUriForFile(
                LeiaBoxUtils.getContext(), LeiaBoxUtils.getContext().packageName + ".hileiaps.fileprovider",
                File(info.localPath)
            )
            val localPath: String = info.localPath
            saveNewFile(localPath)
            DebugUtils.logI("Draw path:" + CallingDataManager.instance.whiteBoardUri, 1)
            // Strokes from the old board are cleared before the new image URI is published.
            CallingDataManager.instance.drawDataArray.clear()
            CallingDataManager.instance.whiteBoardUri = uri
        }
    }

    /**
     * Copies localPath into the SDK file directory under the same file name, off the main thread.
     * The new path or the error is only logged, never rethrown, and the subscription is kept in
     * compositeDisposable.
     */
    private fun saveNewFile(localPath: String) {
        val disposable: Disposable = ImageUtils.observableSaveFile(
            MiriRenPS.instance.getSDKFileDir(),
            FileUtils.getFileName(localPath),
            localPath
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ s -> DebugUtils.logI("received new path:$s", 1) }, { throwable ->
                Log.e(
                    TAG,
                    "received File Error:" + throwable.localizedMessage
                )
            })
        ExtUtils.addTo(disposable, compositeDisposable)
    }

    /**
     * Turns a cooperation notice into a CtrlResult for CallingDataManager and updates
     * mControlMode. Starting a mode sends status true with type 0 whiteboard, 1 real-time
     * annotation, 2 freeze, 3 SLAM, 4 screen share; Normal sends status false with the type of the
     * mode being left, then resets to NORMAL_MODE. isMyself compares ownerId with the local user
     * id, and only own actions record a tag.
     */
    private fun processCooperation(notify: EntityOuterClass.Entity.ChannelCooperationInfo?) {
        XLog.i(FloatVideoWindowService.TAG, "processCooperation mode = " + notify?.type)
        // An invalid cooperation state drops the notice before anything else, including the draw
        // clear.
        if (!MiriRenPS.callingState.isCooperationInfoValid) {
            return
        }
        val drawDataArray = CallingDataManager.instance.drawDataArray
        // Stored strokes are cleared for every valid notice, including a null one, since each mode
        // change starts a fresh drawing.
        drawDataArray.clear()
        notify?.run {
            when(type) {
                EntityOuterClass.Entity.CooperationType.WhiteBoard -> {
                    XLog.i(FloatVideoWindowService.TAG, "processCooperation WHITEBOARD")
                    val req = CtrlResult<String>()
                    req.status = true
                    req.isMyself = ownerId == LeiaBoxEngine.getInstance().callManager().getSelfUserId()
                    req.type = 0
                    req.ownerId = ownerId
                    MiriRenPS.callingState.mControlMode = WHITEBOARD_MODE
                    CallingDataManager.instance.setCtrlLiveData(req)
                    if (req.isMyself) {
                       provideTag(getString(R.string.start_board));
                    }
                    // The toast is launched in the main scope; the same is done for the other
                    // start toasts.
                    scope.launch {
                        ToastUtils.show(getString(R.string.start_board))
                    }
                }
                EntityOuterClass.Entity.CooperationType.RealTimeAnnotation-> {
                    XLog.i(FloatVideoWindowService.TAG, "processCooperation REALTIMEANNOTATION")
                    val req = CtrlResult<String>()
                    req.status = true
                    req.isMyself = ownerId == LeiaBoxEngine.getInstance().callManager().getSelfUserId()
                    req.type = 1
                    req.btCtrlId = beCtrlId
                    req.ownerId = ownerId
                    MiriRenPS.callingState.mControlMode = MARK_MODE
                    CallingDataManager.instance.setCtrlLiveData(req)
                    if (req.isMyself) {
                        provideTag(getString(R.string.start_real_annotation));
                    }
                    scope.launch {
                        ToastUtils.show(getString(R.string.start_real_annotation))
                    }
                }
                EntityOuterClass.Entity.CooperationType.Freeze-> {
                    XLog.i(FloatVideoWindowService.TAG, "processCooperation FREEZE")
                    val req = CtrlResult<String>()
                    req.status = true
                    req.type = 2
                    req.isMyself = ownerId == LeiaBoxEngine.getInstance().callManager().getSelfUserId()
                    // The owner gets ownerUrl, which is also kept in the tag as a uri, and the
                    // other users get receiverUrl.
                    if (req.isMyself) {
                        req.data = ownerUrl
                        DebugUtils.logI("Freeze:$ownerUrl", 2)
                        provideTag(getString(R.string.start_freeze), ownerUrl);
                    } else {
                        req.data = receiverUrl
                    }
                    req.ownerId = ownerId
                    MiriRenPS.callingState.mControlMode = FREEZE_MODE
                    CallingDataManager.instance.setCtrlLiveData(req)
                    scope.launch {
                        ToastUtils.show(getString(R.string.start_freeze))
                    }
                }
                EntityOuterClass.Entity.CooperationType.SlamAnnotation-> {
                    XLog.i(FloatVideoWindowService.TAG, "processCooperation SLAMANNOTATION")
                    val req = CtrlResult<String>()
                    req.status = true
                    req.isMyself = ownerId == LeiaBoxEngine.getInstance().callManager().getSelfUserId()
                    req.type = 3
                    req.btCtrlId = beCtrlId
                    req.ownerId = ownerId
                    if (req.isMyself) {
                        provideTag(getString(R.string.start_slam_annotation));
                    }
                    MiriRenPS.callingState.mControlMode = SLAM_MODE
                    CallingDataManager.instance.setCtrlLiveData(req)
                    // Starting SLAM annotation also opens the in-call screen, through the same
                    // navigator as a window click.
                    scope.launch {
                        ToastUtils.show(getString(R.string.start_slam_annotation))
                        val navigatorEngine = MiriRenPS.sdkConfig.navigatorEngine
                        navigatorEngine?.navigateServiceToInCall(this@FloatVideoWindowService)
                    }
                }
                // Screen share sets the mode and publishes the result but shows no toast.
                EntityOuterClass.Entity.CooperationType.ScreenShare-> {
                    XLog.i(FloatVideoWindowService.TAG, "processCooperation ScreenShare")
                    val req = CtrlResult<String>()
                    req.status = true
                    req.isMyself = ownerId == LeiaBoxEngine.getInstance().callManager().getSelfUserId()
                    req.type = 4
                    req.btCtrlId = beCtrlId
                    req.ownerId = ownerId
                    if (req.isMyself) {
                        provideTag(getString(R.string.start_screen_share));
                    }
                    MiriRenPS.callingState.mControlMode = SCREENSHARING_MODE
                    CallingDataManager.instance.setCtrlLiveData(req)
                }
                // The end result carries the type of the mode being left; in NORMAL_MODE itself
                // nothing is published. Example: in FREEZE_MODE a Normal notice sends status
                // false, type 2, with ownerUrl or receiverUrl.
                EntityOuterClass.Entity.CooperationType.Normal -> {
                    when (MiriRenPS.callingState.mControlMode) {
                        FREEZE_MODE -> {
                            val req = CtrlResult<String>()
                            req.status = false
                            req.type = 2
                            req.isMyself = ownerId == LeiaBoxEngine.getInstance().callManager().getSelfUserId()
                            if (req.isMyself) {
                                req.data = ownerUrl
                                provideTag(getString(R.string.close_freeze));
                            } else {
                                req.data = receiverUrl
                            }
                            req.ownerId = ownerId
                            CallingDataManager.instance.setCtrlLiveData(req)
                        }
                        WHITEBOARD_MODE -> {
                            val req = CtrlResult<String>()
                            req.status = false
                            req.isMyself = ownerId == LeiaBoxEngine.getInstance().callManager().getSelfUserId()
                            req.type = 0
                            req.ownerId = ownerId
                            if (req.isMyself) {
                                provideTag(getString(R.string.close_board));
                            }
                            CallingDataManager.instance.setCtrlLiveData(req)
                        }
                        MARK_MODE -> {
                            val req = CtrlResult<String>()
                            req.status = false
                            req.isMyself = ownerId == LeiaBoxEngine.getInstance().callManager().getSelfUserId()
                            req.type = 1
                            req.btCtrlId = beCtrlId
                            req.ownerId = ownerId
                            if (req.isMyself) {
                                provideTag(getString(R.string.close_real_annotation));
                            }
                            CallingDataManager.instance.setCtrlLiveData(req)
                        }
                        SLAM_MODE -> {
                            val req = CtrlResult<String>()
                            req.status = false
                            req.isMyself = ownerId == LeiaBoxEngine.getInstance().callManager().getSelfUserId()
                            req.type = 3
                            req.btCtrlId = beCtrlId
                            req.ownerId = ownerId
                            if (req.isMyself) {
                                provideTag(getString(R.string.close_slam_annotation));
                            }
                            CallingDataManager.instance.setCtrlLiveData(req)
                        }
                        SCREENSHARING_MODE -> {
                            val req = CtrlResult<String>()
                            req.status = false
                            req.isMyself = ownerId == LeiaBoxUtils.getCallManager().getSelfUserId()
                            req.type = 4
                            req.btCtrlId = beCtrlId
                            req.ownerId = ownerId
                            CallingDataManager.instance.setCtrlLiveData(req)
                        }
                    }
                    // Runs whatever the previous mode was, so a second Normal notice in a row
                    // publishes nothing.
                    MiriRenPS.callingState.mControlMode = NORMAL_MODE
                }
                else -> {
                    // Unknown types are logged, and the drawing cleared above stays cleared.
                    XLog.e(FloatVideoWindowService.TAG, "processCooperation Error type: $type")
                }
            }
        }
    }

    /**
     * Adds a cooperation tag to the meeting record kept in SpKeyUtil, and only when flag 64 is
     * set. The stored JSON is read and extended when it parses; otherwise a new record is built
     * from the current conference. Each call appends one TagEntity and writes the whole record
     * back, so tags build up over the meeting.
     */
    private fun provideTag(title: String, url: String? = null) {
        if (MiriRenPS.instance.hasFlag(64)) {
            var meetingTag: MeetingTagEntity
            val meetingContent = SpKeyUtil.getInstance().meetingContent
            if (!ExtUtils.isNullString(meetingContent) && GsonUtils.isJSON(meetingContent)) {
                meetingTag = GsonUtils.fromJson(meetingContent, MeetingTagEntity::class.java) as MeetingTagEntity
            } else {
                meetingTag = MeetingTagEntity(
                    TargetEntity(
                        MiriRenPS.conferenceConfig.currentConference.id.toString(),
                        MiriRenPS.conferenceConfig.currentConference.creater,
                        "", MiriRenPS.conferenceConfig.currentConference.startTime
                    )
                )
            }
            val clientTime = TimeUtils.getCurTimeString()
            // tick is the interval from the conference start time to now, as given by
            // TimeUtils.getIntervalTime.
            val tick: String =
                TimeUtils.getIntervalTime(
                    clientTime,
                    MiriRenPS.conferenceConfig.currentConference.startTime,
                )
            // The title is used in both text fields. A null or empty url stores no extra data; url
            // "a.jpg" stores {"uri":"a.jpg"}.
            val tagEntity: TagEntity = TagEntity(
                "",
                title, title,
                MiriRenPS.currentNo, MiriRenPS.currentName,
                TimeUtils.getCurTimeString(), tick, if (ExtUtils.isNullString(url)) null else "{\"uri\":\"$url\"}",
                MiriRenPS.sdkConfig.token
            )
            meetingTag.tags.add(tagEntity)
            SpKeyUtil.getInstance().meetingContent = GsonUtils.toJson(meetingTag)
        }
    }


    /**
     * With sessionState 4 a user leaves full screen when their video closes; with any other state,
     * when their video is open. Either way exitFullScreen acts only if that user is the
     * full-screen one.
     */
    private inner class UpdateChannelUserStateDataObserver : Observer<EntityOuterClass.Entity.ChannelUserStateInfo?> {
        override fun onChanged(userStateInfo: EntityOuterClass.Entity.ChannelUserStateInfo?) {
            if (userStateInfo == null) return
            if (userStateInfo.sessionState == 4) {
                if (!userStateInfo.isVideoOpen) {
                    val userID = userStateInfo.userID
                    exitFullScreen(userID)
                }
            } else if (userStateInfo.isVideoOpen) {
                val userID = userStateInfo.userID
                exitFullScreen(userID)
            }
        }
    }

    /**
     * Any user who quits the channel is taken out of full screen if they held it.
     */
    private inner class QuitChannelUserStateDataObserver : Observer<EntityOuterClass.Entity.ChannelUserStateInfo?> {
        override fun onChanged(info: EntityOuterClass.Entity.ChannelUserStateInfo?) {
            if (info == null) return
            val userID = info.userID
            exitFullScreen(userID)
        }
    }

    /**
     * Ends the call when sessionState 5 arrives for the current session id while the float window
     * is shown. endBySession is set first, so the later stop message does not repeat this
     * teardown. The close reason goes into the error message for code 13002 and, as the hint, into
     * endConferenceState.
     */
    private inner class SessionStateDataObserver : Observer<EntityOuterClass.Entity.SessionStateInfo?> {
        override fun onChanged(sessionStateInfo: EntityOuterClass.Entity.SessionStateInfo?) {
            if (sessionStateInfo == null) return
            DebugUtils.logI("SessionStateDataObserver sessionState:" + sessionStateInfo.sessionState, 1)
            if (sessionStateInfo.sessionState == 5
                && MiriRenPS.conferenceConfig.mSessionId == sessionStateInfo.sessionId
                && CallingDataManager.instance.isShowingFloatWindow()
            ) {
                endBySession = true
                CallingDataManager.instance
                    .setShowFloatWindow(false)
                val message: String =
                    String.format(getString(R.string.exception_message_session_close), sessionStateInfo.closeReason)
                ErrorEventManager.sendErrorMessage(13002, message)
                MiriRenPS.callingState.isScreenSharing = false
                DebugUtils.logI("EventManager callStateStopped:" + sessionStateInfo.sessionState, 1)
                endConferenceState(sessionStateInfo.closeReason)
                deleteFile()
                SoundPlayUtil.getInstance(LeiaBoxUtils.getContext()).playEndCallSound()
                CallingDataManager.instance.destroy()
            }
        }
    }

    /**
     * Null messages are dropped; all others go to processChannelMsgNotify.
     */
    private inner class ChannelMsgLiveDataObserver : Observer<EntityOuterClass.Entity.ChannelMsgInfo?> {
        override fun onChanged(info: EntityOuterClass.Entity.ChannelMsgInfo?) {
            info?.let { processChannelMsgNotify(it) }
        }
    }



    /**
     * Every incoming stroke is appended to the shared draw list.
     */
    private inner class DrawLiveDataObserver : Observer<Sync.CSync.DrawDataWebNotify> {
        override fun onChanged(drawDataArray: Sync.CSync.DrawDataWebNotify) {
            XLog.i(TAG, "DrawLiveDataObserver1")
            CallingDataManager.instance.drawDataArray.add(drawDataArray)
        }
    }

    /**
     * A clear notice empties the whole draw list whatever it contains.
     */
    private inner class DrawClearLiveDataObserver : Observer<Sync.CSync.DrawDataArrayNotify> {
        override fun onChanged(drawDataArray: Sync.CSync.DrawDataArrayNotify) {
            XLog.i(TAG, "DrawLiveDataObserver2")
            CallingDataManager.instance.drawDataArray.clear()
        }
    }

    /**
     * Revoke notices are appended to the same list as strokes; nothing is removed from it.
     */
    private inner class DrawRevokeLiveDataObserver : Observer<Sync.CSync.DrawDataArrayNotify> {
        override fun onChanged(drawDataArray: Sync.CSync.DrawDataArrayNotify) {
            XLog.i(TAG, "DrawLiveDataObserver3")
            CallingDataManager.instance.drawDataArray.add(drawDataArray)
        }
    }

    /**
     * Passes every cooperation notice, null included, to processCooperation, which does the
     * validity check.
     */
    private inner class CooperationObserver : Observer<EntityOuterClass.Entity.ChannelCooperationInfo?> {
        override fun onChanged(notify: EntityOuterClass.Entity.ChannelCooperationInfo?) {
            processCooperation(notify)
        }

    }
}
