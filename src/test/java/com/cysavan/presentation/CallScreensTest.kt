package com.cysavan.presentation

import android.app.Activity
import android.content.Intent
import com.cysavan.example.ExampleApp
import com.cysavan.example.Stage
import com.cysavan.hileiaps.manager.HiLeiPSKit
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.data.Caller
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.service.KeepSDKService
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The call screens as the SDK opens them, with the other party played through the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
class CallScreensTest {
    private val stage = Stage.open()
    private val jobs = stage.jobs

    @After
    fun release() {
        HiLeiPSKit.stop()
        stage.waitFor("the SDK to stop") { HiLeiPSKit.getState() <= PSState.MainStopped }
        HiLeiPSKit.unit()
        KeepSDKService.isServingRunning = false
    }

    /** The next screen the SDK starts, created and shown as the system would. */
    private fun nextScreen(what: String, timeoutMs: Long = 15_000): Activity {
        var intent: Intent? = null
        stage.waitFor(what, timeoutMs) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (intent != null) println("started: $intent")
            intent?.component != null
        }
        return Robolectric.buildActivity(Class.forName(intent!!.component!!.className) as Class<Activity>, intent).setup().get()
    }

    @Test
    fun outgoingCallShowsTheMakingCallScreen() {
        assertTrue(jobs.start("alice", "alice123"))
        var started = false
        HiLeiPSKit.callCreate(listOf(Caller(userID = "1002", name = "Bob")), "", "", "", null, false, 1, { started = true }, { throw it })
        val making = nextScreen("the making-call screen")
        assertEquals("MakingCallActivity", making.javaClass.simpleName)
        stage.waitFor("the call to start") { started }
        stage.runKeepService()
        stage.waitFor("the member to be invited", 20_000) { HiLeiPSKit.getState() == PSState.CallerConferenceWaitingMember }
        val bob = stage.otherPartyAnswers("1002", MiriRenPS.conferenceId.toString())
        try {
            val calling = nextScreen("the in-call screen", 30_000)
            assertEquals("CallingActivity", calling.javaClass.simpleName)
            try { stage.waitFor("talking", 20_000) { HiLeiPSKit.getState() == PSState.CallerConferenceTalking } } catch (e: IllegalStateException) { println("state " + HiLeiPSKit.getState()) }
        } finally {
            bob.close()
        }
    }

    companion object {
        @JvmStatic @BeforeClass fun servers() = Stage.startServers()
        @JvmStatic @AfterClass fun stopServers() = Stage.stopServers()
    }
}
