package com.cysavan.presentation

import com.cysavan.example.ExampleApp
import com.cysavan.example.LiveCallJobs
import com.cysavan.example.Stage
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.miriren.R
import com.miriren.common.enginer.LeiaBoxEngine
import java.io.File
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Inside a talking call, through the in-call screen: a third user invited, files sent and received. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
class LiveCallScreensTest {
    private val stage = Stage.open().apply { systemSetup() }
    private val live = LiveCallJobs(stage)

    @After
    fun release() = stage.release()

    /** One call (the SDK's singletons hold one call per process): the invite, then the files, then the end. */
    @Test
    fun aLiveCallInvitesAThirdUserAndExchangesFiles() {
        stage.jobs.start("alice", "alice123")
        val (call, bob) = live.talking("1002")
        val id = MiriRenPS.conferenceId
        val carol = live.invite(call, "Support desk", "Carol", "1003")
        try {
            // the server's conference holds the invited member, now in; the engine session has the three
            val conference = stage.api.conferenceRoutes.conferences.single { it.id == id }
            assertEquals("1001:2 1002:2 1003:2", conference.members.joinToString(" ") { "${it.memberID}:${it.state}" })
            assertEquals("1001", conference.row("1003")!!.callerID)
            val users = LeiaBoxEngine.getInstance().callManager().curCallSession.channelUserData.channelUserArrayList
            assertEquals(listOf("Alice", "Bob", "Carol"), users.map { it.userName }.sorted())

            val notes = File.createTempFile("notes", ".txt").apply { deleteOnExit(); writeText("torque 40 Nm") }
            val report = File.createTempFile("report", ".txt").apply { deleteOnExit(); writeText("valve replaced") }
            val image = live.files(call, bob, "1002", notes, LiveCallJobs.picture("valve.png"), report)
            assertEquals("torque 40 Nm", File("target/other-1002/channel", notes.name).readText())
            assertEquals("valve.png", image.findViewById<android.widget.TextView>(R.id.tv_image_name).text.toString())
            // Carol, also in the call, got Alice's file too
            stage.waitFor("the file at 1003") { File("target/other-1003/channel", notes.name).isFile }
        } finally {
            bob.close(); carol.close()
        }
    }

    companion object {
        @JvmStatic @BeforeClass fun servers() = Stage.startServers()
        @JvmStatic @AfterClass fun stopServers() = Stage.stopServers()
    }
}
