/*
 * Keeps a message callback registered with the LeiaBoxEngine singleton for the life of an Android
 * service, and turns each engine message into an event on a named LiveDataBus key. onCreate
 * registers the callback and onDestroy removes it, so events are relayed only between those two
 * calls; onStartCommand promotes the service to the foreground with a notification when the SDK
 * config asks for it. onNewMessage switches on the integer response code, parses the payload into
 * the protobuf type for that code, and posts either that message or an ActionResult carrying a
 * localized failure text. Session and user events are filtered against the session id held in
 * MiriRenPS.conferenceConfig, and draw events against the engine's own user id.
 */
package com.cysavan.hileiaps.service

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
 * Started-only service whose work, apart from the optional foreground notification, is acting as
 * the engine's MessageCallback; it keeps no state of its own and reads session and user ids from
 * MiriRenPS and the engine when each message arrives.
 */
class CallingMessageService : Service(), MessageCallback {

    companion object {
        /**
         * Used as the XLog tag for every log line in onNewMessage; the DebugUtils calls do not
         * take it.
         */
        const val TAG = "CallingMessageService"
    }

    override fun onCreate() {
        super.onCreate()
        DebugUtils.logI("CallingMessageService onCreate")
        // Done in onCreate rather than onStartCommand, so repeated start requests for the same
        // instance do not register the callback again; onDestroy removes it, tying the
        // registration to this instance's lifetime.
        LeiaBoxEngine.getInstance().addMessageCallback(this)
    }

    /**
     * Runs on every start request, so startForeground can be called more than once.
     * START_NOT_STICKY means the system does not recreate the service after killing it unless
     * start intents are pending, so engine messages stop being relayed until something starts the
     * service again.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (MiriRenPSManager.SDK_CONFIG.isForegroundService()) {
            startForegroundService()
        }
        return START_NOT_STICKY
    }

    /**
     * Does nothing below API 26. It prefers the notification from NotificationBuilderUtils and
     * falls back to one built by NotificationUtils whose click intent targets
     * NotificationKeepReceiver with a fixed action.
     */
    private fun startForegroundService() {
        DebugUtils.logI("CallingMessageService startForegroundService")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val builder = NotificationBuilderUtils.getNotificationBuilder()
            var notification = builder?.build()
            // Reached when getNotificationBuilder returned null, because the safe call above then
            // yields null instead of a notification.
            if (notification == null) {
                val clickIntent = Intent(applicationContext, NotificationKeepReceiver::class.java).apply {
                    action = "com.cysavan.publiclib.bgstart.service.ACTION_CLICK_NOTIFICATION"
                }
                notification = NotificationUtils.createNotification(applicationContext, LeiaBoxUtils.getContext().getString(R.string.app_name), LeiaBoxUtils.getContext().getString(R.string.service_running), applicationInfo.icon, clickIntent)
            }
            // From API 33 the three-argument startForeground is used with a service type of 0, and
            // only when a notification exists. Both branches pass the same id, 13691, so a
            // repeated start replaces the shown notification rather than adding a second one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                notification?.let {
                    startForeground(13691, it, 0)
                }
            } else {
                startForeground(13691, notification)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        DebugUtils.logI("CallingMessageService onDestroy")
        // Mirrors the checks in onStartCommand, so stopForeground runs only where the foreground
        // start could have run; passing true also removes the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (MiriRenPSManager.SDK_CONFIG.isForegroundService()) {
                stopForeground(true)
            }
        }
        LeiaBoxEngine.getInstance().removeMessageCallback(this)
    }

    /**
     * Binding is not supported; the service is reached only through start requests, and its
     * results leave through LiveDataBus.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Called by the engine with a numeric response code and a MultiVal payload. Codes that match
     * no branch are ignored, and 2, 206 and 353 only log. Payloads are read from data.buffer,
     * except for 352, which reads data.string, and the failure codes plus 307 and 320, which
     * ignore the payload. A malformed buffer makes parseFrom throw InvalidProtocolBufferException,
     * which is not caught here, so nothing is posted for that message.
     */
    override fun onNewMessage(responseCode: Int, data: MultiVal) {
        when (responseCode) {
            2 -> {
                XLog.i(TAG, "SESSION_WAIT_FOR_ANSWER_VALUE")
            }
            60 -> {
                val info: EntityOuterClass.Entity.SessionStateInfo? =
                    EntityOuterClass.Entity.SessionStateInfo.parseFrom(data.buffer)
                if (info != null) {
                    XLog.i(TAG, "HD_MSG_CALL_SESSION_STATE_CHANGED:${info.sessionState}")
                    // Only session states 4 and 5 are posted, both to call_session_state_changed;
                    // any other state is logged and dropped.
                    when (info.sessionState) {
                        4 -> {
                            // Only the current session's state is forwarded
                            if (MiriRenPS.conferenceConfig.mSessionId == info.sessionId) {
                                LiveDataBus.get("call_session_state_changed").postValue(info)
                            }
                        }
                        // Posted without the session-id check applied to state 4, so observers of
                        // this key can receive state 5 for a session other than mSessionId.
                        5 -> {
                            LiveDataBus.get("call_session_state_changed").postValue(info)
                        }
                    }
                }
            }
            // Codes 61 to 63 drop events from any session other than
            // MiriRenPS.conferenceConfig.mSessionId. Only the inner userInfo is posted, not the
            // session wrapper.
            61 -> {
                XLog.i(TAG, "HD_MSG_CALL_USER_JOINED")
                // Codes 61, 62 and 63 all parse SessionUserStateInfo and differ only in their bus
                // key and log text.
                val info: EntityOuterClass.Entity.SessionUserStateInfo =
                    EntityOuterClass.Entity.SessionUserStateInfo.parseFrom(data.buffer)
                if (info.sessionId == MiriRenPS.conferenceConfig.mSessionId) {
                    val userInfo = info.userInfo
                    XLog.i(TAG, "\u7528\u6237userId: %s \u52a0\u5165, mic: %b ,speaker: %b ,video: %b", userInfo.userID, userInfo.isMicOpen, userInfo.isSpeakerOpen, userInfo.isVideoOpen)
                    LiveDataBus.get("call_user_joined").postValue(userInfo)
                }
            }
            62 -> {
                XLog.i(TAG, "HD_MSG_CALL_USER_STATE_CHANGED")
                val info: EntityOuterClass.Entity.SessionUserStateInfo =
                    EntityOuterClass.Entity.SessionUserStateInfo.parseFrom(data.buffer)
                if (info.sessionId == MiriRenPS.conferenceConfig.mSessionId) {
                    val userInfo = info.userInfo
                    XLog.i(TAG, "\u901a\u8bdd\u4e2d\u7528\u6237\u72b6\u6001\u53d8\u66f4 userId: %s, mic: %b ,speaker: %b ,video: %b, deviceType: %s, sessionState: %s, stateReason: %s",
                            userInfo.userID, userInfo.isMicOpen, userInfo.isSpeakerOpen, userInfo.isVideoOpen,
                            Enums.DeviceType.forNumber(userInfo.deviceType)?.name,
                            Enums.UserSessionState.forNumber(userInfo.sessionState)?.name,
                            Enums.StateReason.forNumber(userInfo.stateReason)?.name)
                    LiveDataBus.get("call_user_state_changed").postValue(userInfo)
                }
            }
            63 -> {
                XLog.i(TAG, "HD_MSG_CALL_USER_QUITED")
                val info: EntityOuterClass.Entity.SessionUserStateInfo =
                    EntityOuterClass.Entity.SessionUserStateInfo.parseFrom(data.buffer)
                if (info.sessionId == MiriRenPS.conferenceConfig.mSessionId) {
                    val userInfo = info.userInfo
                    XLog.i(TAG, "\u7528\u6237userId: %s \u79bb\u5f00", userInfo.userID)
                    LiveDataBus.get("call_user_quited").postValue(userInfo)
                }
            }
            200 -> {
                XLog.i(TAG, "HD_MSG_CHANNEL_COOPERATION_MODE_CHANGE")
                // Posted as parsed, with no session or user filtering.
                val cooperationInfo = EntityOuterClass.Entity.ChannelCooperationInfo.parseFrom(data.buffer)
                LiveDataBus.get("channel_cooperation_mode_change").postValue(cooperationInfo)
            }
            // Codes 201 to 205 read no payload. Each builds a fresh ActionResult whose type names
            // the failed operation, and all of them share the channel_operation_result key with
            // 303, 304, 315, 319 and 321, so one observer of that key receives every failure this
            // method reports.
            201 -> {
                XLog.e(TAG, "HD_MSG_CHANNEL_COOPERATION_MARK_FAILDED")
                val result = ActionResult().apply {
                    type = ActionResult.ACTION_TYPE.MARK
                    description =
                        LeiaBoxUtils.getContext().getString(R.string.label_mark_operation_failed)
                }
                LiveDataBus.get("channel_operation_result").postValue(result)
            }
            202 -> {
                XLog.e(TAG, "HD_MSG_CHANNEL_COOPERATION_FREEZE_FAILDED")
                val result = ActionResult().apply {
                    type = ActionResult.ACTION_TYPE.FREEZE
                    description =
                        LeiaBoxUtils.getContext().getString(R.string.label_freeze_operation_failed)
                }
                LiveDataBus.get("channel_operation_result").postValue(result)
            }
            203 -> {
                XLog.e(TAG, "HD_MSG_CHANNEL_COOPERATION_BOARD_FAILDED")
                val result = ActionResult().apply {
                    type = ActionResult.ACTION_TYPE.BOARD
                    description =
                        LeiaBoxUtils.getContext()
                            .getString(R.string.label_whiteboard_operation_failed)
                }
                LiveDataBus.get("channel_operation_result").postValue(result)
            }
            204 -> {
                XLog.e(TAG, "HD_MSG_CHANNEL_COOPERATION_SLAM_FAILDED")
                val result = ActionResult().apply {
                    type = ActionResult.ACTION_TYPE.SLAM
                    description =
                        LeiaBoxUtils.getContext()
                            .getString(R.string.label_slam_operation_failed)
                }
                LiveDataBus.get("channel_operation_result").postValue(result)
            }
            205 -> {
                XLog.d(TAG, "HD_MSG_CHANNEL_COOPERATION_SCREEN_SHARE_FAILDED")
                val result = ActionResult().apply {
                    type = ActionResult.ACTION_TYPE.SCREEN_SHARING
                    description =
                        LeiaBoxUtils.getContext()
                            .getString(R.string.label_screensharing_operation_failed)
                }
                LiveDataBus.get("channel_operation_result").postValue(result)
            }
            206 -> {
                XLog.d(TAG, "HD_MSG_CHANNEL_COOPERATION_TRANSFER_HOST_NOTIFY")
            }

            // 协同信息
            300 -> {
                XLog.i(TAG, "HD_MSG_CHANNEL_NOTIFY_DRAWDATA")
                val notify = Sync.CSync.DrawDataWebNotify.parseFrom(data.buffer)
                // Drawings made by the local user are not forwarded
                if (notify.controlUserId != LeiaBoxEngine.getInstance()
                        .callManager().selfUserId)
                    LiveDataBus.get("channel_notify_draw_data").postValue(notify)
            }
            302 -> {
                XLog.i(TAG, "HD_MSG_CHANNEL_NOTIFY_DRAWREVOKE")
                // Unlike 300, revoke notifies are posted whatever user made them, so the local
                // user's own revokes also reach observers.
                val notify = Sync.CSync.DrawDataArrayNotify.parseFrom(data.buffer)
                LiveDataBus.get("channel_notify_draw_revoke").postValue(notify)
            }
            303 -> {
                XLog.e(TAG, "HD_MSG_CHANNEL_NOTIFY_DRAWREVOKE_FAILDED")
                val result = ActionResult().apply {
                    type = ActionResult.ACTION_TYPE.FREEZE
                    description =
                        LeiaBoxUtils.getContext()
                            .getString(R.string.label_revoke_operation_failed)
                }
                LiveDataBus.get("channel_operation_result").postValue(result)
            }
            304 -> {
                XLog.e(TAG, "HD_MSG_CHANNEL_NOTIFY_DRAWCLEAR_FAILDED")
                val result = ActionResult().apply {
                    type = ActionResult.ACTION_TYPE.FREEZE
                    description = LeiaBoxUtils.getContext().getString(R.string.label_clear_operation_failed)
                }
                LiveDataBus.get("channel_operation_result").postValue(result)
            }
            305 -> {
                XLog.i(TAG, "HD_MSG_CHANNEL_NOTIFY_MARK")
                // The notifies from 305 through 318 are each parsed and posted unchanged, with no
                // session or user check.
                val mark = Sync.CSync.SyncMarkNotify.parseFrom(data.buffer)
                LiveDataBus.get("channel_notify_mark").postValue(mark)
            }
            307 -> {
                XLog.i(TAG, "HD_MSG_CHANNEL_NOTIFY_DRAWCLEAR")
                // The incoming buffer is not parsed; a new builder with its draw-data list cleared
                // builds an empty DrawDataArrayNotify, which acts only as a signal on
                // channel_notify_draw_clear.
                val notify = Sync.CSync.DrawDataArrayNotify.newBuilder()
                notify.clearDrawDatas()
                LiveDataBus.get("channel_notify_draw_clear")
                    .postValue(notify.build())
            }
            308 -> {
                XLog.i(TAG, "HD_MSG_CHANNEL_NOTIFY_CAMERA_FOCUS")
                val notify = Sync.CSync.CameraFocusNotify.parseFrom(data.buffer)
                LiveDataBus.get("channel_notify_camera_focus")
                    .postValue(notify)
            }
            310 -> {
                XLog.i(TAG, "HD_MSG_CHANNEL_NOTIFY_CAMERA_ZOOM")
                val notify = Sync.CSync.CameraZoomNotify.parseFrom(data.buffer)
                LiveDataBus.get("channel_notify_camera_zoom").postValue(notify)
            }
            314 -> {
                XLog.i(TAG, "HD_MSG_CHANNEL_NOTIFY_REMOTE_CONTROL")
                val notify = Sync.CSync.RemoteControl.parseFrom(data.buffer)
                LiveDataBus.get("channel_notify_remote_control")
                    .postValue(notify)
            }
            315 -> {
                XLog.i(TAG, "HD_MSG_CHANNEL_NOTIFY_REMOTE_CONTROL_FAILDED")
                val result = ActionResult().apply {
                    type = ActionResult.ACTION_TYPE.REMOTE_CONTROL
                    description =
                        LeiaBoxUtils.getContext()
                            .getString(R.string.label_remote_control_operation_failed)
                }
                LiveDataBus.get("channel_operation_result")
                    .postValue(result)
            }
            316 -> {
                XLog.i(TAG, "HD_MSG_CHANNEL_NOTIFY_SLAM_2D_MARK")
                // Carries the parsed SlamMarkNotify; removals and clears of these marks arrive on
                // a separate key, channel_notify_slam_2d_mark_remove.
                val mark = Sync.CSync.SlamMarkNotify.parseFrom(data.buffer)
                LiveDataBus.get("channel_notify_slam_2d_mark")
                    .postValue(mark)
            }
            318 -> {
                XLog.i(TAG, "HD_MSG_CHANNEL_NOTIFY_SLAM_2D_MARK_REMOVE")
                val notify = Sync.CSync.DrawRevokeNotify.parseFrom(data.buffer)
                LiveDataBus.get("channel_notify_slam_2d_mark_remove")
                    .postValue(notify)
            }
            319 -> {
                XLog.e(TAG, "HD_MSG_CHANNEL_NOTIFY_SLAM_2D_MARK_REMOVE_FAILDED")
                val result = ActionResult().apply {
                    type = ActionResult.ACTION_TYPE.SLAM
                    description =
                        LeiaBoxUtils.getContext()
                            .getString(R.string.label_slam_revoke_operation_failed)
                }
                LiveDataBus.get("channel_operation_result")
                    .postValue(result)
            }
            320 -> {
                XLog.i(TAG, "HD_MSG_CHANNEL_NOTIFY_SLAM_2D_MARK_CLEAR")
                // The payload is ignored here too: clear() on a fresh builder leaves every field
                // at its default, and the empty DrawRevokeNotify goes to the same key as 318, so
                // observers of that key receive a clear as a remove notify with default fields.
                val notify = Sync.CSync.DrawRevokeNotify.newBuilder()
                notify.clear()
                LiveDataBus.get("channel_notify_slam_2d_mark_remove")
                    .postValue(notify.build())
            }
            321 -> {
                XLog.e(TAG, "HD_MSG_CHANNEL_NOTIFY_SLAM_2D_MARK_CLEAR_FAILDED")
                val result = ActionResult().apply {
                    type = ActionResult.ACTION_TYPE.SLAM
                    description =
                        LeiaBoxUtils.getContext()
                            .getString(R.string.label_slam_clear_operation_failed)
                }
                LiveDataBus.get("channel_operation_result")
                    .postValue(result)
            }
            352 -> {
                // The log prints data.string even when it is null; the bus post below happens only
                // for a non-null string.
                XLog.i(TAG, "HD_MSG_CHANNEL_PROGRESS_NOTIFY %s", data.string)
                data.string?.let {
                    LiveDataBus.get("channel_progress_notify").postValue(it)
                }
            }

            353 -> {
                XLog.d(TAG, "HD_MSG_CHANNEL_NEW_MESSAGE_NOTIFY")

            }
            354 -> {
                XLog.i(TAG, "HD_MSG_CHANNEL_MESSAGE_STATUS_CHANGE")
                // Posted as parsed. Code 353 above logs a new-message notify without reading its
                // payload, so observers learn of message changes only through this key.
                val channelMsgInfo = EntityOuterClass.Entity.ChannelMsgInfo.parseFrom(data.buffer)
                LiveDataBus.get("channel_message_status_change").postValue(channelMsgInfo)

            }

        }
    }
}
