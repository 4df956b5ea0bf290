/*
 * Runs an incoming call from start to finish against servers the Stage starts once per class. The
 * test logs in, starts the keep and message services, and lets the other party ring 1001 from
 * 1002. It then answers on the incoming-call screen and hangs up in CallingActivity. Each step
 * waits for the screen to appear or for HiLeiPSKit to reach a state, and the last checks read the
 * server's conference record.
 */
package com.cysavan.presentation

import android.view.View
import com.cysavan.example.ExampleApp
import com.cysavan.example.Stage
import com.cysavan.hileiaps.manager.HiLeiPSKit
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.activity.CallingActivity
import com.miriren.common.enginer.LeiaBoxEngine
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** An incoming call rung through the engine, answered and hung up from the screens. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
class AcceptCallTest {
    /**
     * Each test gets a new stage, which release and closeMeetings tear down afterwards.
     */
    private val stage = Stage.open()

    @After
    fun release() {
        stage.release()
        stage.closeMeetings()
    }

    /** Bob rings Alice through the engine; she answers on the incoming-call screen and hangs up in the call. */
    @Test
    fun acceptThenHangUp() {
        // The login must succeed before the services start, since everything after runs as that
        // user.
        assertTrue(stage.jobs.start("alice", "alice123"))
        stage.runKeepService()
        stage.runMessageService()
        // Returns the conference id and the other party's client, which must be closed in finally.
        val (id, bob) = stage.otherPartyRings("1002", "1001")
        try {
            // Waits up to 20 seconds for the next screen, labelled for the failure message.
            val coming = stage.showNext("incoming-call", 20_000)
            assertEquals("ComingCallActivity", coming.javaClass.simpleName)
            coming.findViewById<View>(R.id.voip_call_answer).performClick()
            val calling = stage.showNext("in-call", 30_000)
            assertTrue(calling is CallingActivity)
            stage.waitFor("talking", 30_000) { HiLeiPSKit.getState() == PSState.CalleeConferenceTalking }
            val users = LeiaBoxEngine.getInstance().callManager().curCallSession.channelUserData.channelUserArrayList
            // Exactly two channel users, one of them self; sorting makes the check independent of
            // list order.
            assertEquals(listOf(false, true), users.map { it.isSelf }.sorted())

            calling.findViewById<View>(R.id.btn_hangup).performClick()
            stage.waitFor("the call to end", 20_000) { HiLeiPSKit.getState() == PSState.MainRunning }
            val conference = stage.api.conferenceRoutes.conferences.single { it.id.toString() == id }
            // The failure message carries the actual state for diagnosis.
            assertTrue("conference state ${conference.state}", conference.state >= 3)
            assertEquals(null, stage.api.userRoutes.account("1001"))
        } finally {
            // The other party's client is closed even when an assertion fails, so it does not
            // outlive the test.
            bob.close()
        }
    }

    companion object {
        /**
         * The servers are shared by every test in the class and stopped once at the end.
         */
        @JvmStatic @BeforeClass fun servers() = Stage.startServers()
        @JvmStatic @AfterClass fun stopServers() = Stage.stopServers()
    }
}
