package com.cysavan.example

import android.view.View
import com.cysavan.hileiaps.manager.HiLeiPSKit
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.miriren.R
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.proto.Handler.HandlerMsgIds
import com.miriren.common.entity.proto.Sync.CSync
import com.cysavan.hileiaps.floatview.core.FloatingWindowManager
import com.cysavan.mediaengine.engines.ScreenCaptureService
import com.cysavan.presentation.service.FloatVideoWindowService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.engine.EngineClient
import standin.rtc.ShadowBriteRelEngine

/**
 * The `controls` job: an outgoing call that the other party answers, then the in-call screen's
 * controls tapped one by one, each checked where it lands (the SDK's state, the RTC stand-in,
 * the other party's engine session), with a picture of the screen after each.
 */
class CallControls(private val stage: Stage) {
    private val activity = stage.activity
    /** The sync messages (remote control, ...) the other party received. */
    val heard = java.util.concurrent.CopyOnWriteArrayList<Pair<Int, ByteArray?>>()
    lateinit var other: EngineClient
    lateinit var screen: android.app.Activity
    val me: String get() = LeiaBoxEngine.getInstance().accountManager().userInfo.userID
    private val rtc get() = ShadowBriteRelEngine.engines().last { !it.released }
    private fun member(id: String) = other.session(other.current())?.members?.get(id)

    /** A user's tap; taps on the SDK's buttons less than 500 ms apart are dropped, so the user pauses first. */
    fun tap(id: Int) {
        Thread.sleep(600)
        val view = screen.findViewById<View>(id)
        check(view.isShown) { "${screen.resources.getResourceEntryName(id)} is not shown" }
        check(view.performClick()) { "nothing answers the tap on ${screen.resources.getResourceEntryName(id)}" }
    }

    /** Places the call to [callee] and waits until both talk. */
    fun talk(callee: String) {
        HiLeiPSKit.setScreenShare(true)
        // The system's part: the phone has a back and a front camera.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, android.hardware.Camera.CameraInfo().apply { facing = 0; orientation = 90 })
        org.robolectric.shadows.ShadowCamera.addCameraInfo(1, android.hardware.Camera.CameraInfo().apply { facing = 1; orientation = 270 })
        LiveCallJobs(stage).talking(callee) { code, buffer, _ -> heard.add(code to buffer) }.let { (s, o) -> screen = s; other = o }
    }

    fun speaker() {
        val before = MiriRenPS.callingState.isSpeakerOpen
        tap(R.id.btn_speaker)
        stage.waitFor("the speaker switch") { MiriRenPS.callingState.isSpeakerEnable && MiriRenPS.callingState.isSpeakerOpen != before }
        stage.waitFor("the speaker at the other party") { member(me)?.speaker == !before }
        activity.report("speaker ${onOff(!before)}: remote audio muted in the RTC engine ${rtc.allRemoteAudioMuted}, ${other.userId} sees speaker ${onOff(member(me)!!.speaker)}")
        stage.picture(screen, "speaker-${onOff(!before)}")
    }

    fun camera() {
        val before = MiriRenPS.callingState.isCameraOpen
        tap(R.id.btn_opencamera)
        stage.waitFor("the camera switch") { MiriRenPS.callingState.isCameraEnable && MiriRenPS.callingState.isCameraOpen != before }
        stage.waitFor("the camera at the other party") { member(me)?.video == !before }
        val engine = MediaEngineHolder.getInstance().cameraEngine
        activity.report("camera ${onOff(!before)}: ${engine?.info} in use ${engine?.inUse()}, ${other.userId} sees video ${onOff(member(me)!!.video)}")
        stage.picture(screen, "camera-${onOff(!before)}")
    }

    fun reverse() {
        val before = MediaEngineHolder.getInstance().cameraEngine.isFrontCamera
        tap(R.id.btn_reverse_camera)
        stage.waitFor("the other camera") { MediaEngineHolder.getInstance().cameraEngine.isFrontCamera != before }
        val engine = MediaEngineHolder.getInstance().cameraEngine
        activity.report("camera switched to ${engine.info}, in use ${engine.inUse()}; the SDK's front camera ${MiriRenPS.callingState.isFrontCamera}")
        stage.picture(screen, "camera-${if (engine.isFrontCamera) "front" else "back"}")
    }

    fun muteAll() {
        tap(R.id.btn_mute_all)
        stage.waitFor("the remote control at the other party") { heard.any { it.first == HandlerMsgIds.HD_MSG_CHANNEL_NOTIFY_REMOTE_CONTROL_VALUE } }
        val rc = CSync.RemoteControl.parseFrom(heard.last { it.first == HandlerMsgIds.HD_MSG_CHANNEL_NOTIFY_REMOTE_CONTROL_VALUE }.second)
        activity.report("mute all: ${other.userId} received remote control type ${rc.type} (microphone) ${onOff(rc.onOff)} for ${rc.controledUserId}")
        stage.picture(screen, "mute-all")
    }

    /** The job: each control in turn, then the call ended from the host. */
    fun run(callee: String) {
        try {
            talk(callee)
            speaker(); speaker()
            camera(); reverse(); reverse(); camera()
            floatWindow()
            screenShare()
            picture()
            muteAll()
            remoteMic()
            stage.jobs.endCall()
        } finally {
            if (::other.isInitialized) other.close()
        }
    }

    /** The system's part: creates and starts the service the SDK asked for. */
    private fun <T : android.app.Service> started(type: Class<T>): org.robolectric.android.controller.ServiceController<T> {
        var intent: android.content.Intent? = null
        stage.waitFor("${type.simpleName} to be started") {
            intent = generateSequence { shadowOf(activity.application).nextStartedService }.firstOrNull { it.component?.className == type.name }
            intent != null
        }
        return Robolectric.buildService(type, intent).create().startCommand(0, 1)
    }

    /** Screen sharing from the workbench: the capture permission granted as the system would, then stopped from the screen. */
    fun screenShare() {
        tap(R.id.btn_workbench)
        stage.waitFor("the workbench") { screen.findViewById<View>(R.id.btn_screenShare).isShown }
        stage.picture(screen, "workbench")
        tap(R.id.btn_screenShare)
        val service = started(ScreenCaptureService::class.java)
        var ask: android.content.Intent? = null
        stage.waitFor("the capture permission request") { ask = shadowOf(screen).nextStartedActivityForResult?.intent; ask != null }
        activity.report("screen share: the SDK asks for the capture permission (${ask!!.component?.flattenToShortString() ?: ask!!.action}); granted")
        shadowOf(screen).receiveResult(ask, android.app.Activity.RESULT_OK, standin.system.ScreenCaptureGrant.intent())
        stage.waitFor("the screen share") { MiriRenPS.callingState.isScreenSharing }
        stage.waitFor("the screen share at the other party") { other.session(other.current())?.coop?.let { it.type == com.miriren.common.entity.proto.EntityOuterClass.Entity.CooperationType.ScreenShare_VALUE && it.ownerId == me } == true }
        val engine = MediaEngineHolder.getInstance().cameraEngine
        activity.report("screen share on: capturing ${engine?.info} in use ${engine?.inUse()}, ${other.userId} sees cooperation type ${other.session(other.current())!!.coop.type} by ${other.session(other.current())!!.coop.ownerId}")
        stage.picture(screen, "screen-share-on")
        // The user leaves the in-call screen while sharing: the share's float icon shows; its tap brings the screen back.
        stage.toBack(screen)
        stage.waitFor("the share's float icon") { FloatingWindowManager.windowMap["FloatScreenWindowService"] != null }
        val icon = FloatingWindowManager.windowMap["FloatScreenWindowService"]!!.frameLayout.findViewById<View>(R.id.float_icon)
        activity.report("screen share from the background: float icon shown ${icon.isShown}, still sharing ${MiriRenPS.callingState.isScreenSharing}")
        stage.picture(icon.rootView, "screen-share-float-icon")
        Thread.sleep(600)
        check(icon.performClick())
        stage.waitFor("the in-call screen asked for") { generateSequence { shadowOf(activity.application).nextStartedActivity }.any { it.component?.className == screen.javaClass.name } }
        stage.toFront(screen)
        stage.waitFor("the float icon to close") { FloatingWindowManager.windowMap["FloatScreenWindowService"] == null }
        activity.report("back in the call from the share's float icon: still sharing ${MiriRenPS.callingState.isScreenSharing}")
        tap(R.id.txt_stop_screensharing)
        stage.waitFor("the capture service to be stopped") { generateSequence { shadowOf(activity.application).nextStoppedService }.any { it.component?.className == ScreenCaptureService::class.java.name } }
        service.destroy()
        stage.waitFor("the screen share to end") { !MiriRenPS.callingState.isScreenSharing }
        stage.waitFor("the screen share to end at the other party") { other.session(other.current())?.coop?.type == 0 }
        activity.report("screen share off: ${other.userId} sees cooperation type ${other.session(other.current())!!.coop.type}")
        stage.picture(screen, "screen-share-off")
    }

    /**
     * The float window: the screen's float button asks for the overlay permission (allowed in the
     * settings page as a user would), the in-call screen closes and the float window shows over
     * the host's screen; its tap brings the in-call screen back.
     */
    fun floatWindow() {
        tap(R.id.iv_float_windows)
        var ask: android.content.Intent? = null
        stage.waitFor("the overlay permission request") { ask = shadowOf(screen).nextStartedActivityForResult?.intent; ask != null }
        activity.report("float window: the SDK opens ${ask!!.action} for the overlay permission; allowed")
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true)
        shadowOf(screen).receiveResult(ask, android.app.Activity.RESULT_CANCELED, null)
        pass(600)
        stage.waitFor("the in-call screen to close") { screen.isFinishing }
        val service = started(FloatVideoWindowService::class.java)
        stage.closeFinished()
        // The system brings the host's screen back to the front.
        stage.hostToFront()
        pass(600)
        stage.waitFor("the float window", 5_000) { FloatingWindowManager.windowMap["FloatVideoWindowService"] != null }
        val float = FloatingWindowManager.windowMap["FloatVideoWindowService"]!!.frameLayout
        activity.report("float window shown over ${activity.javaClass.simpleName}: service running ${FloatVideoWindowService.isShowFloatWindow}, state ${HiLeiPSKit.getState()}")
        stage.step("float-window")
        stage.picture(float, "float-window-view")
        Thread.sleep(600)
        check(float.findViewById<View>(R.id.clickView).performClick())
        screen = stage.showNext("in-call-again")
        stage.waitFor("the float window to close") { FloatingWindowManager.windowMap["FloatVideoWindowService"] == null }
        stage.waitFor("the float service to be stopped") { generateSequence { shadowOf(activity.application).nextStoppedService }.any { it.component?.className == FloatVideoWindowService::class.java.name } }
        service.destroy()
        pass(300)
        activity.report("back in the call from the float window: ${screen.javaClass.simpleName}, state ${HiLeiPSKit.getState()}, float service running ${FloatVideoWindowService.isShowFloatWindow}")
        stage.picture(screen, "in-call-back")
    }

    /** The other party's remote control of this device's microphone: the screen switches it and reports it back. */
    fun remoteMic() {
        val before = MiriRenPS.callingState.isMicOpen
        other.remote(other.current(), com.miriren.common.entity.proto.Enums.RemoteControlType.RCMic_VALUE, !before, me)
        stage.waitFor("the remote mic switch") { MiriRenPS.callingState.isMicEnable && MiriRenPS.callingState.isMicOpen != before }
        stage.waitFor("the mic at the other party") { member(me)?.mic == !before }
        activity.report("${other.userId} switches this device's mic ${onOff(!before)} by remote control: the SDK's mic ${onOff(MiriRenPS.callingState.isMicOpen)}, RTC local audio muted ${rtc.localAudioMuted}, ${other.userId} sees mic ${onOff(member(me)!!.mic)}")
        stage.picture(screen, "remote-mic")
    }

    /**
     * A picture from the call: the whiteboard opened from the workbench, its save button tapped and
     * confirmed; the picture lands in the SDK's file folder and goes to the other party. Returns its file.
     */
    fun picture(): java.io.File {
        val folder = java.io.File(MiriRenPS.instance.getSDKFileDir()!!)
        val before = folder.listFiles()?.toSet() ?: emptySet()
        tap(R.id.btn_workbench)
        stage.waitFor("the workbench") { screen.findViewById<View>(R.id.btn_whiteboard).isShown }
        tap(R.id.btn_whiteboard)
        stage.waitFor("the whiteboard") { screen.findViewById<View>(R.id.btn_save_roiview)?.isShown == true }
        stage.picture(screen, "whiteboard")
        tap(R.id.btn_save_roiview)
        val confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        activity.report("picture: the save button asks \"${screen.getString(R.string.save_graffiti_content_hint)}\"; confirmed")
        confirm.findViewById<View>(android.R.id.button1).performClick()
        var file: java.io.File? = null
        stage.waitFor("the picture file") { file = folder.listFiles()?.firstOrNull { it !in before && it.length() > 0 }; file != null }
        stage.waitFor("the picture at the other party") { heard.any { it.first == HandlerMsgIds.HD_MSG_CHANNEL_MESSAGE_STATUS_CHANGE_VALUE &&
            com.miriren.common.entity.proto.EntityOuterClass.Entity.ChannelMsgInfo.parseFrom(it.second).let { m -> m.status == 6 && m.fileName == file!!.name } } }
        activity.report("picture saved to $file (${file!!.length()} bytes), received by ${other.userId}")
        stage.picture(screen, "picture")
        tap(R.id.btn_free_graffiti)
        stage.waitFor("the whiteboard to close") { other.session(other.current())?.coop?.type == 0 && MiriRenPS.callingState.mControlMode == 0 }
        return file!!
    }

    /** Time passes on the main thread: the SDK's delayed steps come due. */
    private fun pass(ms: Long) {
        Thread.sleep(ms)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))
    }

    private fun onOff(on: Boolean) = if (on) "on" else "off"
}
