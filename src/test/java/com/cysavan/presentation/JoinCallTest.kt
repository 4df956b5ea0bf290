/*
 * Signs alice in, starts the keep and message services, then has users 1002 and 1003 open a
 * session whose code alice passes to HiLeiPSKit.joinConference. The test waits for the join's
 * success callback, then for the join screen and the in-call screen as the SDK starts them, and
 * then for the SDK's state to reach JoinMeetingTalking. From Bob's side it checks that his current
 * engine session lists alice among three talking members. The other parties are closed in finally,
 * so they are released even when a check fails.
 */
package com.cysavan.presentation

import com.cysavan.example.ExampleApp
import com.cysavan.example.Stage
import com.cysavan.hileiaps.manager.HiLeiPSKit
import com.cysavan.hileiaps.manager.enums.PSState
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
import standin.server.EngineServer

/** A meeting joined by its code, carried into the call (its own class: the SDK starts once per process). */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
class JoinCallTest {
    private val stage = Stage.open()

    @After
    fun release() = stage.release()

    /** Alice joins by code a meeting where Bob and Carol talk: the join screen goes on into the call with them. */
    @Test
    fun joinIntoTheCall() {
        assertTrue(stage.jobs.start("alice", "alice123"))
        stage.runKeepService()
        stage.runMessageService()
        // others holds the parties for 1002 and 1003 in that order, so others[0] is Bob; code is
        // the session's code that alice joins by.
        val (code, others) = stage.otherPartyOpensSession("1002", "1003")
        try {
            var joined = false
            // Only the success callback sets joined; a refused join throws from the failure
            // callback instead.
            HiLeiPSKit.joinConference(code, { joined = true }, { throw it })
            stage.waitFor("the join") { joined }
            assertEquals("JoinMeetingActivity", stage.showNext("join-meeting").javaClass.simpleName)
            assertTrue(stage.showNext("in-call", 30_000) is CallingActivity)
            stage.waitFor("talking", 30_000) { HiLeiPSKit.getState() == PSState.JoinMeetingTalking }
            val me = LeiaBoxEngine.getInstance().accountManager().userInfo.userID
            val bob = others[0]
            // Evaluated again on each poll: the user IDs that Bob's current session marks as
            // TALKING, or null while Bob has no session.
            val talking = { bob.session(bob.current())?.members?.values?.filter { it.state == EngineServer.TALKING }?.map { it.userId } }
            stage.waitFor("Alice in Bob's session") { talking()?.contains(me) == true }
            // Three members: Bob, Carol and alice herself.
            assertEquals(3, talking()!!.size)
        } finally {
            others.forEach { it.close() }
        }
    }

    companion object {
        @JvmStatic @BeforeClass fun servers() = Stage.startServers()
        @JvmStatic @AfterClass fun stopServers() = Stage.stopServers()
    }
}
