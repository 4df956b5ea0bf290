/*
 * Runs an unbound Android service that, from onCreate to onDestroy, is registered as a message
 * callback on the LeiaBoxEngine singleton and turns numeric engine response codes into LiveDataBus
 * posts. onNewMessage is the single entry point: for most codes it parses the protobuf in
 * data.buffer and posts the parsed object under a fixed string key, and for failure codes it
 * builds an ActionResult with a localized description under the shared key
 * "channel_operation_result". Call-user events are forwarded only when their session id matches
 * MiriRenPS.conferenceConfig.mSessionId. When MiriRenPSManager.SDK_CONFIG.isForegroundService is
 * set, each start command also promotes the service to the foreground, and onDestroy reverses that
 * under the same conditions.
 */
package com.cysavan.hileiaps.service

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.MessageCallback
import com.miriren.common.entity.MultiVal
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.entity.proto.Enums
import com.miriren.common.entity.proto.Sync
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.MiriRenPSManager
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.hileiaps.utils.NotificationUtils
import com.cysavan.publiclib.bgstart.NotificationKeepReceiver
import com.cysavan.publiclib.entity.media.ActionResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.utils.LeiaBoxUtils

/**
 * Acts both as a started service and as the engine's MessageCallback, so the callback lives as
 * long as the service does; onBind returns null, so clients cannot bind and must start it with an
 * Intent.
 */
class CallingMessageService : Service(), MessageCallback {

    companion object {
        const val TAG = "CallingMessageService"
    }

    override fun onCreate() {
        super.onCreate()
        DebugUtils.logI("CallingMessageService onCreate")
        // Registration here is paired with removeMessageCallback in onDestroy; without that
        // removal the engine would keep a reference to a destroyed service and go on delivering
        // messages to it.
        LeiaBoxEngine.getInstance().addMessageCallback(this)
    }

    /**
     * The incoming intent, flags and startId are ignored; every start command repeats the
     * foreground check. START_NOT_STICKY tells the system not to recreate the service after
     * killing it unless new start intents are pending.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (MiriRenPSManager.SDK_CONFIG.isForegroundService) {
            startForegroundService()
        }
        return Service.START_NOT_STICKY
    }

    /**
     * Does nothing below Android O. Otherwise it prefers the notification from
     * NotificationBuilderUtils.getNotificationBuilder() and falls back to a locally built one if
     * that yields null, then posts it under NotificationBuilderUtils.KEY_NOTIFICATION_ID.
     */
    private fun startForegroundService() {
        DebugUtils.logI("CallingMessageService startForegroundService")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The safe call makes notification null whenever getNotificationBuilder() returns
            // null, which is what selects the fallback branch below.
            var notification = NotificationBuilderUtils.getNotificationBuilder()?.build()

            if (notification==null) {
                // The fallback notification carries an Intent aimed at NotificationKeepReceiver
                // with a fixed click action, plus the app name, the service_running text and the
                // application's icon.
                val intent = Intent(applicationContext, NotificationKeepReceiver::class.java)
                intent.action = "com.cysavan.publiclib.bgstart.service.ACTION_CLICK_NOTIFICATION"
                notification = NotificationUtils.createNotification(
                    applicationContext,
                    LeiaBoxUtils.getContext().getString(R.string.app_name),
                    LeiaBoxUtils.getContext().getString(R.string.service_running),
                    applicationInfo.icon,
                    intent
                )
            }

            // From Tiramisu on, the three-argument startForeground is used with a foreground
            // service type of 0, and it runs only if a notification was actually obtained.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                notification?.let {
                    startForeground(
                        NotificationBuilderUtils.KEY_NOTIFICATION_ID,
                        it,
                        0
                    )
                }
            } else {
                startForeground(NotificationBuilderUtils.KEY_NOTIFICATION_ID, notification)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        DebugUtils.logI("CallingMessageService onDestroy")
        // This uses the same API-level and config conditions as startForeground. Passing true to
        // stopForeground removes the notification together with the foreground state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&  MiriRenPSManager.SDK_CONFIG.isForegroundService) {
            stopForeground(true)
        }
        // Unregisters after super.onDestroy(), so no more engine messages reach this service once
        // it is destroyed.
        LeiaBoxEngine.getInstance().removeMessageCallback(this)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Runs for every engine message. Codes that are not listed fall into the empty else branch and
     * are ignored. The parseFrom calls are not wrapped in try/catch, so a malformed payload throws
     * the protobuf parse exception out of this callback and nothing is posted for that message.
     */
    override fun onNewMessage(responseCode: Int, data: MultiVal) {

        when (responseCode) {
            // Code 2 is only logged; nothing is posted.
            2 -> {
                XLog.i(TAG, "SESSION_WAIT_FOR_ANSWER_VALUE")
            }

            // 会议状态变化
            60 -> {
                data.buffer.let {
                    // Code 60 parses a SessionStateInfo and posts the whole object, not just the
                    // state number, so observers of "call_session_state_changed" can read the
                    // session id themselves.
                    val sessionStateInfo = EntityOuterClass.Entity.SessionStateInfo.parseFrom(it)
                    sessionStateInfo?.let {
                        XLog.i(
                            TAG,
                            "HD_MSG_CALL_SESSION_STATE_CHANGED:" + sessionStateInfo.sessionState
                        )
                        // State 5 is posted for any session, and state 4 only for the session in
                        // MiriRenPS.conferenceConfig. Every other state is logged and dropped.
                        when (sessionStateInfo.sessionState) {
                            5 -> {
                                LiveDataBus.get("call_session_state_changed")
                                    .postValue(sessionStateInfo)
                            }
                            4 -> {
                                if (MiriRenPS.conferenceConfig.mSessionId == sessionStateInfo.sessionId) {
                                    LiveDataBus.get("call_session_state_changed")
                                        .postValue(sessionStateInfo)
                                }
                            }
                            else -> {}
                        }
                    }
                }
            }

            // Codes 61, 62 and 63 share one pattern: parse a SessionUserStateInfo, drop it unless
            // its sessionId equals the current conference's mSessionId, and post only its
            // userInfo. For example, a user-joined event for a different session id is parsed and
            // then silently discarded.
            61 -> {
                XLog.i(TAG, "HD_MSG_CALL_USER_JOINED")
                data.buffer.let {
                    val sessionUserStateInfo =
                        EntityOuterClass.Entity.SessionUserStateInfo.parseFrom(it)
                    // The equals call compares the session id values rather than object identity,
                    // so an id equal to the conference's id passes even when it is a different
                    // instance.
                    if (sessionUserStateInfo.sessionId.equals(MiriRenPS.conferenceConfig.mSessionId)) {
                        val userInfo = sessionUserStateInfo.userInfo
                        XLog.i(
                            TAG, "用户userId: %s 加入, mic: %b ,speaker: %b ,video: %b",
                            userInfo.userID,
                            userInfo.isMicOpen,
                            userInfo.isSpeakerOpen,
                            userInfo.isVideoOpen
                        )
                        LiveDataBus.get("call_user_joined").postValue(userInfo)
                    }
                }
            }
            62 -> {
                XLog.i(TAG, "HD_MSG_CALL_USER_STATE_CHANGED")
                data.buffer.let {
                    val sessionUserStateInfo =
                        EntityOuterClass.Entity.SessionUserStateInfo.parseFrom(it)
                    if (sessionUserStateInfo.sessionId.equals(MiriRenPS.conferenceConfig.mSessionId)) {
                        val userInfo = sessionUserStateInfo.userInfo
                        // The enum names are looked up with forNumber and the safe call, so a
                        // numeric value with no matching enum constant is logged as null instead
                        // of throwing.
                        XLog.i(
                            TAG,
                            "通话中用户状态变更 userId: %s, mic: %b ,speaker: %b ,video: %b, deviceType: %s, sessionState: %s, stateReason: %s",
                            userInfo.userID,
                            userInfo.isMicOpen,
                            userInfo.isSpeakerOpen,
                            userInfo.isVideoOpen,
                            Enums.DeviceType.forNumber(userInfo.deviceType)?.name,
                            Enums.UserSessionState.forNumber(userInfo.sessionState)?.name,
                            Enums.StateReason.forNumber(userInfo.stateReason)?.name
                        )
                        LiveDataBus.get("call_user_state_changed").postValue(userInfo)
                    }
                }
            }

            63 -> {
                XLog.i(TAG, "HD_MSG_CALL_USER_QUITED")
                data.buffer.let {
                    val sessionUserStateInfo =
                        EntityOuterClass.Entity.SessionUserStateInfo.parseFrom(it)
                    if (sessionUserStateInfo.sessionId.equals(MiriRenPS.conferenceConfig.mSessionId)) {
                        val userInfo = sessionUserStateInfo.userInfo
                        XLog.i(TAG, "用户userId: %s 离开", userInfo.userID)
                        LiveDataBus.get("call_user_quited").postValue(userInfo)
                    }
                }
            }


            // 通话协同模式开启／关闭
            200 -> {
                XLog.i(TAG, "HD_MSG_CHANNEL_COOPERATION_MODE_CHANGE")
                data.buffer.let {
                    val channelCooperationInfo =
                        EntityOuterClass.Entity.ChannelCooperationInfo.parseFrom(it)
                    LiveDataBus.get("channel_cooperation_mode_change")
                        .postValue(channelCooperationInfo)
                }
            }

            // Codes 201 to 205 each report a failed cooperation operation. Each builds a fresh
            // ActionResult whose type marks the operation and whose description comes from a
            // string resource through LeiaBoxUtils' context. All of them share one key, so
            // observers must branch on type.
            201 -> {
                XLog.e(TAG, "HD_MSG_CHANNEL_COOPERATION_MARK_FAILDED")
                val actionResult = ActionResult()
                actionResult.type = ActionResult.ACTION_TYPE.MARK
                actionResult.description =
                    LeiaBoxUtils.getContext().getString(R.string.label_mark_operation_failed)
                LiveDataBus.get("channel_operation_result").postValue(actionResult)
            }

            202 -> {
                XLog.e(TAG, "HD_MSG_CHANNEL_COOPERATION_FREEZE_FAILDED")
                val actionResult = ActionResult()
                actionResult.type = ActionResult.ACTION_TYPE.FREEZE
                actionResult.description =
                    LeiaBoxUtils.getContext().getString(R.string.label_freeze_operation_failed)
                LiveDataBus.get("channel_operation_result").postValue(actionResult)
            }

            203 -> {
                XLog.e(TAG, "HD_MSG_CHANNEL_COOPERATION_BOARD_FAILDED")
                val actionResult = ActionResult()
                actionResult.type = ActionResult.ACTION_TYPE.BOARD
                actionResult.description =
                    LeiaBoxUtils.getContext().getString(R.string.label_whiteboard_operation_failed)
                LiveDataBus.get("channel_operation_result").postValue(actionResult)
            }

            204 -> {
                XLog.e(TAG, "HD_MSG_CHANNEL_COOPERATION_SLAM_FAILDED")
                val actionResult = ActionResult()
                actionResult.type = ActionResult.ACTION_TYPE.SLAM
                actionResult.description =
                    LeiaBoxUtils.getContext().getString(R.string.label_slam_operation_failed)
                LiveDataBus.get("channel_operation_result").postValue(actionResult)
            }

            205 -> {
                // Unlike the other failure codes around it, this screen-share failure is logged at
                // debug level rather than error level.
                XLog.d(TAG, "HD_MSG_CHANNEL_COOPERATION_SCREEN_SHARE_FAILDED")
                val actionResult = ActionResult()
                actionResult.type = ActionResult.ACTION_TYPE.SCREEN_SHARING
                actionResult.description =
                    LeiaBoxUtils.getContext().getString(R.string.label_screensharing_operation_failed)
                LiveDataBus.get("channel_operation_result").postValue(actionResult)
            }

            206 -> {
                // The host-transfer notification is only logged; its payload is not read.
                XLog.d(TAG, "HD_MSG_CHANNEL_COOPERATION_TRANSFER_HOST_NOTIFY")
            }

            300 -> {
                XLog.i(TAG, "HD_MSG_CHANNEL_NOTIFY_DRAWDATA")
                data.buffer.let {
                    val drawDataWebNotify = Sync.CSync.DrawDataWebNotify.parseFrom(it)
                    // Draw-data notifications whose controlUserId equals this client's own
                    // selfUserId from the call manager are dropped. Only draws from other users
                    // reach observers of "channel_notify_draw_data".
                    if (LeiaBoxEngine.getInstance()
                            .callManager().selfUserId != drawDataWebNotify.controlUserId
                    ) {
                        LiveDataBus.get("channel_notify_draw_data")
                            .postValue(drawDataWebNotify)
                    }
                }
            }

            302 -> {
                XLog.i(TAG, "HD_MSG_CHANNEL_NOTIFY_DRAWREVOKE")
                data.buffer.let {
                    // A revoke notification is parsed as a DrawDataArrayNotify, and the whole
                    // array is posted as is.
                    val drawRevokeNotify = Sync.CSync.DrawDataArrayNotify.parseFrom(it)
                    LiveDataBus.get("channel_notify_draw_revoke")
                        .postValue(drawRevokeNotify)
                }
            }

            303 -> {
                XLog.e(TAG, "HD_MSG_CHANNEL_NOTIFY_DRAWREVOKE_FAILDED")
                // Codes 303 and 304 report revoke and clear failures. They reuse the shared result
                // key with their own description strings, while the type is set as shown here.
                val actionResult = ActionResult()
                actionResult.type = ActionResult.ACTION_TYPE.FREEZE
                actionResult.description =
                    LeiaBoxUtils.getContext().getString(R.string.label_revoke_operation_failed)
                LiveDataBus.get("channel_operation_result")
                    .postValue(actionResult)
            }

            304 -> {
                XLog.e(TAG, "HD_MSG_CHANNEL_NOTIFY_DRAWCLEAR_FAILDED")
                val actionResult = ActionResult()
                actionResult.type = ActionResult.ACTION_TYPE.FREEZE
                actionResult.description =
                    LeiaBoxUtils.getContext().getString(R.string.label_clear_operation_failed)
                LiveDataBus.get("channel_operation_result")
                    .postValue(actionResult)
            }

            305 -> {
                XLog.i(TAG, "HD_MSG_CHANNEL_NOTIFY_MARK")
                data.buffer.let {
                    val syncMarkNotify = Sync.CSync.SyncMarkNotify.parseFrom(it)
                    LiveDataBus.get("channel_notify_mark")
                        .postValue(syncMarkNotify)
                }
            }

            307 -> {
                XLog.i(TAG, "HD_MSG_CHANNEL_NOTIFY_DRAWCLEAR")
                // The incoming payload is not read. A new, empty DrawDataArrayNotify is built
                // (clearDrawDatas on a fresh builder leaves no entries) and posted, so observers
                // of "channel_notify_draw_clear" receive a message with no draw data.
                val drawArrayNotify = Sync.CSync.DrawDataArrayNotify.newBuilder()
                drawArrayNotify.clearDrawDatas()
                LiveDataBus.get("channel_notify_draw_clear")
                    .postValue(drawArrayNotify.build())
            }

            308 -> {
                XLog.i(TAG, "HD_MSG_CHANNEL_NOTIFY_CAMERA_FOCUS")
                data.buffer.let {
                    val cameraFocusNotify = Sync.CSync.CameraFocusNotify.parseFrom(it)
                    LiveDataBus.get("channel_notify_camera_focus")
                        .postValue(cameraFocusNotify)
                }
            }

            310 -> {
                XLog.i(TAG, "HD_MSG_CHANNEL_NOTIFY_CAMERA_ZOOM")
                data.buffer.let {
                    val cameraZoomNotify = Sync.CSync.CameraZoomNotify.parseFrom(it)
                    LiveDataBus.get("channel_notify_camera_zoom")
                        .postValue(cameraZoomNotify)
                }
            }

            314 -> {
                XLog.i(TAG, "HD_MSG_CHANNEL_NOTIFY_REMOTE_CONTROL")
                data.buffer.let {
                    // Remote-control messages are forwarded in full, with no check on which user
                    // sent them.
                    val remoteControl = Sync.CSync.RemoteControl.parseFrom(it)
                    LiveDataBus.get("channel_notify_remote_control")
                        .postValue(remoteControl)
                }
            }

            315 -> {
                XLog.i(TAG, "HD_MSG_CHANNEL_NOTIFY_REMOTE_CONTROL_FAILDED")
                val actionResult = ActionResult()
                // The remote-control failure is logged at info level but posted the same way as
                // the other failures, typed REMOTE_CONTROL.
                actionResult.type = ActionResult.ACTION_TYPE.REMOTE_CONTROL
                actionResult.description =
                    LeiaBoxUtils.getContext().getString(R.string.label_remote_control_operation_failed)
                LiveDataBus.get("channel_operation_result")
                    .postValue(actionResult)
            }

            316 -> {
                XLog.i(TAG, "HD_MSG_CHANNEL_NOTIFY_SLAM_2D_MARK")
                data.buffer.let {
                    val slamMarkNotify = Sync.CSync.SlamMarkNotify.parseFrom(it)
                    LiveDataBus.get("channel_notify_slam_2d_mark")
                        .postValue(slamMarkNotify)
                }
            }

            318 -> {
                XLog.i(TAG, "HD_MSG_CHANNEL_NOTIFY_SLAM_2D_MARK_REMOVE")
                data.buffer.let {
                    // A 2D mark removal is parsed as a DrawRevokeNotify and posted on
                    // "channel_notify_slam_2d_mark_remove".
                    val slamMarkRemoveNotify = Sync.CSync.DrawRevokeNotify.parseFrom(it)
                    LiveDataBus.get("channel_notify_slam_2d_mark_remove")
                        .postValue(slamMarkRemoveNotify)
                }
            }

            319 -> {
                XLog.e(TAG, "HD_MSG_CHANNEL_NOTIFY_SLAM_2D_MARK_REMOVE_FAILDED")
                val actionResult = ActionResult()
                actionResult.type = ActionResult.ACTION_TYPE.SLAM
                actionResult.description =
                    LeiaBoxUtils.getContext().getString(R.string.label_slam_revoke_operation_failed)
                LiveDataBus.get("channel_operation_result")
                    .postValue(actionResult)
            }

            320 -> {
                XLog.i(TAG, "HD_MSG_CHANNEL_NOTIFY_SLAM_2D_MARK_CLEAR")
                // Code 320 ignores the payload and posts a default DrawRevokeNotify (clear() on a
                // fresh builder resets every field) on the same key used by code 318. Observers of
                // that key therefore get both single removals and this all-default message.
                val drawRevokeNotify = Sync.CSync.DrawRevokeNotify.newBuilder()
                drawRevokeNotify.clear()
                LiveDataBus.get("channel_notify_slam_2d_mark_remove")
                    .postValue(drawRevokeNotify.build())
            }

            321 -> {
                XLog.e(TAG, "HD_MSG_CHANNEL_NOTIFY_SLAM_2D_MARK_CLEAR_FAILDED")
                val actionResult = ActionResult()
                actionResult.type = ActionResult.ACTION_TYPE.SLAM
                actionResult.description =
                    LeiaBoxUtils.getContext().getString(R.string.label_slam_clear_operation_failed)
                LiveDataBus.get("channel_operation_result")
                    .postValue(actionResult)
            }

            352 -> {
                // The log line runs even when data.string is null, but the safe-call let below
                // posts only a non-null string to "channel_progress_notify".
                XLog.i(TAG, "HD_MSG_CHANNEL_PROGRESS_NOTIFY %s", data.string)
                data.string?.let {
                    LiveDataBus.get("channel_progress_notify").postValue(it)
                }

            }

            353 -> {
                // New-message notifications are only logged at debug level; nothing is posted.
                XLog.d(TAG, "HD_MSG_CHANNEL_NEW_MESSAGE_NOTIFY")
            }

            354 -> {
                XLog.i(TAG, "HD_MSG_CHANNEL_MESSAGE_STATUS_CHANGE")
                data.buffer.let {
                    // Message status changes are parsed into a ChannelMsgInfo and posted with no
                    // session or sender filtering.
                    val channelMsgInfo = EntityOuterClass.Entity.ChannelMsgInfo.parseFrom(it)
                    LiveDataBus.get("channel_message_status_change")
                        .postValue(channelMsgInfo)
                }
            }

            else -> {}
        }
    }


}
