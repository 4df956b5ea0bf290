package com.cysavan.presentation

import com.cysavan.example.CallControls
import com.cysavan.example.ExampleApp
import com.cysavan.example.Stage
import com.cysavan.hileiaps.manager.HiLeiPSKit
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.presentation.ui.activity.CallingActivity
import com.miriren.common.entity.proto.Enums.RemoteControlType
import com.miriren.common.entity.proto.Handler.HandlerMsgIds
import com.miriren.common.entity.proto.Sync.CSync
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.rtc.ShadowBriteRelEngine

/**
 * The in-call screen's controls in one talking call (the SDK's singletons make a second call in
 * one JVM fragile), each tapped as a user would and checked where it lands.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
class CallControlsTest {
    private val stage = Stage.open()

    @After
    fun release() = stage.release()

    @Test
    fun controlsOfATalkingCall() {
        assertTrue(stage.jobs.start("alice", "alice123"))
        val call = CallControls(stage)
        call.talk("1002")
        try {
            val me = call.me
            val rtc = ShadowBriteRelEngine.engines().last { !it.released }
            fun bobSees() = call.other.session(call.other.current())!!

            // Speaker: the RTC engine's remote audio and the member's speaker at the other party.
            call.speaker()
            assertFalse(MiriRenPS.callingState.isSpeakerOpen)
            assertTrue(rtc.allRemoteAudioMuted)
            assertFalse(bobSees().members[me]!!.speaker)
            call.speaker()
            assertFalse(rtc.allRemoteAudioMuted)

            // Camera on, switched to the front and back, off.
            call.camera()
            assertTrue(MediaEngineHolder.getInstance().cameraEngine.inUse())
            assertTrue(bobSees().members[me]!!.video)
            call.reverse()
            assertTrue(MediaEngineHolder.getInstance().cameraEngine.isFrontCamera)
            assertTrue(MiriRenPS.callingState.isFrontCamera)
            call.reverse()
            assertFalse(MiriRenPS.callingState.isFrontCamera)
            call.camera()
            assertFalse(MediaEngineHolder.getInstance().cameraEngine.inUse())
            assertFalse(bobSees().members[me]!!.video)

            // The float window and back to the in-call screen, the call still talking.
            call.floatWindow()
            assertTrue(call.screen is CallingActivity)
            assertEquals(PSState.CallerConferenceTalking, HiLeiPSKit.getState())

            // Screen sharing through the capture permission, seen by the other party, left for the home screen (its float icon
            // brings the in-call screen back), then stopped.
            call.screenShare()
            assertEquals(0, bobSees().coop.type)
            assertFalse(MiriRenPS.callingState.isScreenSharing)

            // Mute all: the other party receives the remote control that turns its microphone off.
            call.muteAll()
            val rc = CSync.RemoteControl.parseFrom(call.heard.last { it.first == HandlerMsgIds.HD_MSG_CHANNEL_NOTIFY_REMOTE_CONTROL_VALUE }.second)
            assertEquals(RemoteControlType.RCMic_VALUE, rc.type)
            assertFalse(rc.onOff)
            assertEquals(call.other.userId, rc.controledUserId)

            // The other party's remote control of this device's microphone: switched, and reported back.
            val micBefore = MiriRenPS.callingState.isMicOpen
            call.remoteMic()
            assertEquals(!micBefore, bobSees().members[me]!!.mic)
            assertEquals(micBefore, rtc.localAudioMuted)

            // A picture from the whiteboard's save button: saved in the SDK's folder, told to the host, sent to the other party.
            val saved = ArrayList<String>()
            val host = object { @com.cysavan.publiclib.event.annotation.Subscribe fun on(e: com.cysavan.publiclib.event.entity.PictureSaveEvent) { saved.add(e.path) } }
            com.cysavan.publiclib.event.CysavanEvent.get().register(host)
            val picture = call.picture()
            assertEquals(java.io.File(MiriRenPS.instance.getSDKFileDir()!!), picture.parentFile)
            assertTrue(android.graphics.BitmapFactory.decodeFile(picture.path) != null)
            assertEquals(listOf(picture.path), saved)
            assertTrue(java.io.File(call.other.dir("channel"), picture.name).length() == picture.length())
            com.cysavan.publiclib.event.CysavanEvent.get().unregister(host)
        } finally {
            call.other.close()
        }
    }

    companion object {
        @JvmStatic @BeforeClass fun servers() = Stage.startServers()
        @JvmStatic @AfterClass fun stopServers() = Stage.stopServers()
    }
}
