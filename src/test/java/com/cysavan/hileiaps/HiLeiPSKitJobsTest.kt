package com.cysavan.hileiaps

import com.cysavan.example.ExampleApp
import com.cysavan.example.Stage
import com.cysavan.hileiaps.manager.HiLeiPSKit
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.data.Caller
import com.cysavan.hileiaps.manager.enums.PSState
import java.io.File
import java.net.URI
import java.security.MessageDigest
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
import standin.server.ApiServer

/** The SDK's jobs, run as the example host runs them, against the stand-in servers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
class HiLeiPSKitJobsTest {
    private val stage = Stage.open()
    private val jobs = stage.jobs
    /**
     * A getter, so each use reads the log as it stands then; passing it as the assert message
     * shows the whole log on failure.
     */
    private val log get() = stage.activity.log.text.toString()

    @After
    fun release() {
        stage.closeMeetings()
        stage.release()
    }

    @Test
    fun startSignsInAndReachesMainRunning() {
        assertTrue(jobs.start("alice", "alice123"))
        assertEquals(PSState.MainRunning, HiLeiPSKit.getState())
        assertEquals("1001", MiriRenPS.currentNo)
        assertTrue(HiLeiPSKit.getSDKConfig().token.isNotEmpty())
    }

    @Test
    fun startFailuresAreReported() {
        // A wrong password makes start return false and leaves the SDK not running.
        assertFalse(jobs.start("alice", "wrong"))
        assertTrue(log, log.contains("start failed: wrong user or password"))
        assertFalse(HiLeiPSKit.isRunningState())
        // After unit, even good credentials fail until the SDK is initialised again.
        HiLeiPSKit.unit()
        assertFalse(jobs.start("alice", "alice123"))
        assertTrue(log, log.contains("start failed: Initialise the SDK before starting it"))
    }

    @Test
    fun bindByToken() {
        // Start by token with empty credentials; an unknown token fails.
        assertFalse(jobs.start("", "", token = "no-such-token"))
        assertTrue(log, log.contains("start failed: unknown token"))
        HiLeiPSKit.stop()
        assertTrue(jobs.start("bob", "bob123"))
        // The token the SDK holds after bob signs in resolves back to bob, 1002.
        jobs.bindByToken(HiLeiPSKit.getSDKConfig().token)
        assertTrue(log, log.contains("bound by token: 1002 Bob"))
        // the request's own token, not the held one that the interceptor appends
        jobs.bindByToken("no-such-token")
        assertTrue(log, log.contains("bind by token failed: unknown token"))
    }

    @Test
    fun theHostsEventReachesTheEventLogServer() {
        jobs.start("alice", "alice123")
        jobs.event(mapOf("event" to "valve_inspected", "site" to "B7"))
        // Matched on the site field, since other events can reach the server too; the wait allows
        // up to 20 s.
        stage.waitFor("the event at the server", 20_000) { stage.api.events.any { it.getAsJsonObject("log")["site"]?.asString == "B7" } }
    }

    @Test
    fun configurationList() {
        jobs.start("alice", "alice123")
        jobs.configuration()
        assertTrue(log, log.contains("configuration videoResolution = 720"))
    }

    @Test
    fun conferenceDetail() {
        jobs.start("alice", "alice123")
        val id = stage.otherPartyCalls("1002", "1003")
        jobs.conferenceDetail(id)
        // The expected code is 300000 plus the id; for example, id "5" gives code 300005.
        assertTrue(log, log.contains("conference $id code ${300000 + id.toInt()} state 1 by 1002: 1002(2), 1003(0)"))
        jobs.conferenceDetail("999")
        assertTrue(log, log.contains("conference 999: not found"))
    }

    @Test
    fun joiningAMeetingByItsCode() {
        jobs.start("alice", "alice123")
        // No meeting has this code yet, so join returns false.
        assertFalse(jobs.join("999999"))
        assertTrue(log, log.contains("join failed: no live conference with this code"))
        val code = stage.otherPartyOpensMeeting("1002")
        assertTrue(jobs.join(code))
        // 1001 is alice's number, as startSignsInAndReachesMainRunning shows, so the server's
        // member list proves she joined.
        assertTrue(stage.api.conferenceRoutes.conferences.single { it.code == code }.members.any { it.memberID == "1001" })
    }

    @Test
    fun switchingTheServerSendsTheNextRequestThere() {
        jobs.start("alice", "alice123")
        val other = ApiServer().start()
        // With the default servers down, the request can only succeed at the new address.
        Stage.stopServers()
        try {
            jobs.switchServer("127.0.0.1", other.port.toString())
            assertTrue(log, log.contains("configuration recordUpload = 1"))
        } finally {
            other.stop()
            Stage.startServers()
        }
    }

    @Test
    fun pauseResumeStopRelease() {
        jobs.start("alice", "alice123")
        jobs.lifecycle()
        assertTrue(log, log.contains("paused: MainPaused") && log.contains("resumed: MainRunning"))
        // After the lifecycle job the SDK is not running, and a fresh start fails.
        assertFalse(HiLeiPSKit.isRunningState())
        assertFalse(jobs.start("alice", "alice123"))
    }

    @Test
    fun theServicesSniffAndTheHostGetsTheIncomingCall() {
        jobs.start("alice", "alice123")
        stage.runKeepService()
        val id = stage.otherPartyCalls("1002", "1001")
        // The host logs the incoming call with messageID=7, the conference id and the caller.
        stage.waitFor("the incoming call") { log.contains("messageID=7, conferenceID=$id, callerID=1002") }
        assertEquals(id, MiriRenPS.conferenceConfig.currentConference.id.toString())
    }

    @Test
    fun schedules() {
        jobs.start("alice", "alice123")
        jobs.schedule("Weekly inspection", Caller(userID = "1002", name = "Bob"))
        assertTrue(log, log.contains("schedule 1 Weekly inspection: members 1001, 1002"))
        assertTrue(log, log.contains("member 1002 deleted") && log.contains("recent schedules: Weekly inspection"))
        // The absence of "schedule failed" shows that no step of the schedule job failed.
        assertTrue(log, log.contains("schedule 1 deleted") && !log.contains("schedule failed"))
    }

    @Test
    fun aRecordingUploadsInSlicesToTheHistory() {
        jobs.start("alice", "alice123")
        val file = Stage.sampleVideo()
        // Hex MD5 of a file's bytes, two lowercase digits per byte, used to compare the uploaded
        // copy with the source.
        val md5 = { f: File -> MessageDigest.getInstance("MD5").digest(f.readBytes()).joinToString("") { "%02x".format(it) } }
        // the SDK may delete its recording once uploaded: read it first
        val (size, sum) = file.length() to md5(file)
        jobs.upload(file, "Pump check", listOf("Valve", "Gauge"))
        stage.waitFor("the upload", 30_000) { stage.history("Pump check") }
        // The tags must arrive in the order they were given.
        val tags = stage.api.recordRoutes.targets.single().getAsJsonArray("tags").map { it.asJsonObject["title"].asString }
        assertEquals(listOf("Valve", "Gauge"), tags)
        // The stored copy is found through the "web" entry of the single uploaded file record,
        // read as a file URI.
        val stored = File(URI(stage.api.recordRoutes.files.single().end!!["web"] as String))
        // Same length and digest show that the slices joined back into the same bytes.
        assertEquals(size, stored.length())
        assertEquals(sum, md5(stored))
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun servers() = Stage.startServers()

        @JvmStatic
        @AfterClass
        fun stopServers() = Stage.stopServers()
    }
}
