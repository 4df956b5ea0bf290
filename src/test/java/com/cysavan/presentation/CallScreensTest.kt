package com.cysavan.presentation

import com.cysavan.example.ExampleApp
import com.cysavan.example.Stage
import com.cysavan.hileiaps.manager.HiLeiPSKit
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.data.Caller
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.service.KeepSDKService
import com.cysavan.presentation.ui.activity.CallingActivity
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The call screens as the SDK opens them, with the other party played through the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
class CallScreensTest {
    private val stage = Stage.open()
    private val jobs = stage.jobs

    @After
    fun release() {
        stage.closeScreens()
        HiLeiPSKit.stop()
        stage.waitFor("the SDK to stop") { HiLeiPSKit.getState() <= PSState.MainStopped }
        HiLeiPSKit.unit()
        KeepSDKService.isServingRunning = false
    }

    @Test
    fun outgoingCallIsAnsweredTalkedAndHungUp() {
        assertTrue(jobs.start("alice", "alice123"))
        var started = false
        HiLeiPSKit.callCreate(listOf(Caller(userID = "1002", name = "Bob")), "", "", "", null, false, 1, { started = true }, { throw it })
        assertEquals("MakingCallActivity", stage.showNext("making-call").javaClass.simpleName)
        stage.waitFor("the call to start") { started }
        stage.runKeepService()
        stage.runMessageService()
        stage.waitFor("the member to be invited", 20_000) { HiLeiPSKit.getState() == PSState.CallerConferenceWaitingMember }
        val conferenceId = MiriRenPS.conferenceId
        val bob = stage.otherPartyAnswers("1002", conferenceId.toString())
        try {
            assertTrue(stage.showNext("in-call", 30_000) is CallingActivity)
            stage.waitFor("talking", 30_000) { HiLeiPSKit.getState() == PSState.CallerConferenceTalking }
            assertEquals(listOf("1001", "1002"), MiriRenPS.conferenceConfig.mTotalCallList.map { it.memberID })
            val users = com.miriren.common.enginer.LeiaBoxEngine.getInstance().callManager().curCallSession.channelUserData.channelUserArrayList
            assertEquals(listOf(false, true), users.map { it.isSelf }.sorted())

            var error: String? = null
            HiLeiPSKit.endCall { error = it }
            stage.waitFor("the call to end", 20_000) { HiLeiPSKit.getState() == PSState.MainRunning }
            assertEquals(null, error)
            val conference = stage.api.conferenceRoutes.conferences.single { it.id == conferenceId }
            assertTrue("conference state ${conference.state}", conference.state >= 3)
            assertEquals(null, stage.api.userRoutes.account("1001"))
        } finally {
            bob.close()
        }
    }

    companion object {
        @JvmStatic @BeforeClass fun servers() = Stage.startServers()
        @JvmStatic @AfterClass fun stopServers() = Stage.stopServers()
    }
}
