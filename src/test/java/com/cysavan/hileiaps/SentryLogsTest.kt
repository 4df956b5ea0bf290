package com.cysavan.hileiaps

import com.cysavan.example.ExampleApp
import com.cysavan.example.Stage
import com.cysavan.hileiaps.manager.HiLeiPSKit
import io.sentry.Sentry
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.server.SentryRoutes

/** The SDK's log upload to the host's Sentry DSN (its own class: Sentry is set up once per process). */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
class SentryLogsTest {
    private val stage = Stage.open()

    @After
    fun release() = stage.release()

    private fun message(r: SentryRoutes.Received) = r.event.getAsJsonObject("message")?.get("formatted")?.asString

    /**
     * With upload on, start's level-2 log reaches the DSN's server as an info message with the SDK's tags,
     * version and its breadcrumb; once the host turns upload off, a second start sends nothing.
     */
    @Test
    fun startLogsReachSentryOnlyWhileUploadIsOn() {
        val sentry = stage.api.sentryRoutes
        assertTrue(stage.jobs.start("alice", "alice123"))
        stage.waitFor("SDK start at the stand-in") { sentry.events.any { message(it) == "SDK start" } }
        val start = sentry.events.first { message(it) == "SDK start" }.event
        assertEquals("info", start["level"].asString)
        assertEquals("MainInit", start.getAsJsonObject("tags")["psState"].asString)
        assertEquals("2.1.19_240325", start.getAsJsonObject("contexts").getAsJsonObject("MiriRenPSVersion")["value"].asString)
        assertTrue(start.getAsJsonArray("breadcrumbs").map { it.asJsonObject }
            .any { it["category"].asString == "MiriRenPSLog" && it["message"].asString == "SDK start" })

        HiLeiPSKit.Builder(RuntimeEnvironment.getApplication()).disEnableUpload(true)
        Sentry.flush(5_000)
        val sent = sentry.events.size
        HiLeiPSKit.stop()
        assertTrue(stage.jobs.start("alice", "alice123"))
        Sentry.flush(5_000)
        assertEquals(sent, sentry.events.size)
    }

    companion object {
        @JvmStatic @BeforeClass fun servers() = Stage.startServers()
        @JvmStatic @AfterClass fun stopServers() = Stage.stopServers()
    }
}
