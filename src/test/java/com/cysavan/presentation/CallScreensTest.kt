package com.cysavan.presentation

import com.cysavan.example.ExampleApp
import com.cysavan.example.Stage
import com.cysavan.hileiaps.manager.HiLeiPSKit
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.data.Caller
import com.cysavan.hileiaps.manager.enums.PSState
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
    fun release() = stage.release()

    /**
     * One signed-in host runs the jobs one after the other, as a user would: the SDK keeps
     * process-wide state (its lifecycle watchers, the activity stack) that a second app start in
     * the same JVM would not renew.
     */
    @Test
    fun callsThroughTheScreens() {
        assertTrue(jobs.start("alice", "alice123"))
        stage.runKeepService()
        stage.runMessageService()
        // An incoming call shows its screen; decline ends it, the member refused on the server.
        val id = stage.otherPartyCalls("1003", "1001")
        val screen = stage.showNext("incoming-call", 20_000)
        assertEquals("ComingCallActivity", screen.javaClass.simpleName)
        screen.findViewById<android.view.View>(com.cysavan.miriren.R.id.voip_call_hangup).performClick()
        stage.waitFor("the call to end", 20_000) { HiLeiPSKit.getState() == PSState.MainRunning }
        val row = stage.api.conferenceRoutes.conferences.single { it.id.toString() == id }.members.single { it.memberID == "1001" }
        assertEquals(3, row.state)
        stage.closeScreens()  // the system destroys the finished screen

        // An outgoing call: the making-call screen, then the in-call screen once the other party answers;
        // HiLeiPSKit.endCall stops the conference and frees the account.
        var started = false
        HiLeiPSKit.callCreate(listOf(Caller(userID = "1002", name = "Bob")), "", "", "", null, false, 1, { started = true }, { throw it })
        assertEquals("MakingCallActivity", stage.showNext("making-call").javaClass.simpleName)
        stage.waitFor("the call to start") { started }
        stage.waitFor("the member to be invited", 20_000) { HiLeiPSKit.getState() == PSState.CallerConferenceWaitingMember }
        val conferenceId = MiriRenPS.conferenceId
        val bob = stage.otherPartyAnswers("1002", conferenceId.toString())
        try {
            val calling = stage.showNext("in-call", 30_000)
            assertTrue(calling is CallingActivity)
            stage.waitFor("talking", 30_000) { HiLeiPSKit.getState() == PSState.CallerConferenceTalking }
            assertEquals(listOf("1001", "1002"), MiriRenPS.conferenceConfig.mTotalCallList.map { it.memberID })
            val users = com.miriren.common.enginer.LeiaBoxEngine.getInstance().callManager().curCallSession.channelUserData.channelUserArrayList
            assertEquals(listOf(false, true), users.map { it.isSelf }.sorted())
            // Mute from the screen reaches the other party.
            val me = com.miriren.common.enginer.LeiaBoxEngine.getInstance().accountManager().userInfo.userID
            val micBefore = MiriRenPS.callingState.isMicOpen
            calling.findViewById<android.view.View>(com.cysavan.miriren.R.id.btn_mic).performClick()
            stage.waitFor("the mic switched at the other party") { bob.session(bob.current())?.members?.get(me)?.mic == !micBefore }

            // The whiteboard opened here reaches the other party; it goes up with the meeting's tags at the end.
            MiriRenPS.instance.openWhiteBoard(true, me)
            stage.waitFor("the whiteboard at the other party") { bob.session(bob.current())?.coop?.let { it.type == 2 && it.ownerId == me } == true }

            var error: String? = null
            HiLeiPSKit.endCall { error = it }
            stage.waitFor("the call to end", 20_000) { HiLeiPSKit.getState() == PSState.MainRunning }
            assertEquals(null, error)
            val conference = stage.api.conferenceRoutes.conferences.single { it.id == conferenceId }
            assertTrue("conference state ${conference.state}", conference.state >= 3)
            assertEquals(null, stage.api.userRoutes.account("1001"))
            stage.waitFor("the meeting's tags") { stage.api.recordRoutes.targets.any { it["targetID"]?.asString == conferenceId.toString() } }
            val tags = stage.api.recordRoutes.targets.single { it["targetID"].asString == conferenceId.toString() }.getAsJsonArray("tags")
            assertTrue(tags.toString(), tags.any { it.asJsonObject["title"].asString == "Whiteboard opened" })
        } finally {
            bob.close()
        }
        stage.closeScreens()

        // A number the server doesn't know is "not found" in the members' result: the SDK cancels the call.
        HiLeiPSKit.callCreate(listOf(Caller(userID = "9999", name = "9999")), "", "", "", null, false, 1, {}, { throw it })
        stage.showNext("making-call")
        stage.waitFor("the call to be cancelled", 20_000) { HiLeiPSKit.getState() == PSState.MainRunning }
        assertTrue(stage.activity.log.text.contains("errorCode=12011"))
        assertEquals(5, stage.api.conferenceRoutes.conferences.last().state)
        stage.closeScreens()

        // Joining by an empty code is refused with the server's message (JoinCallTest joins by a meeting's code).
        var failure: String? = null
        HiLeiPSKit.joinConference("", { failure = "joined" }, { failure = it.message })
        stage.waitFor("the refusal") { failure != null }
        assertTrue("$failure", failure!!.contains("code"))
    }

    companion object {
        @JvmStatic @BeforeClass fun servers() = Stage.startServers()
        @JvmStatic @AfterClass fun stopServers() = Stage.stopServers()
    }
}
