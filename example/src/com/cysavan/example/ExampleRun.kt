/*
 * Picks one job by the `job` system property and runs it on the Stage that Stage.open returns,
 * with the user and password given as properties or defaulting to alice/alice123. Most branches
 * first start the SDK through Jobs.start and do nothing more when that returns false. The branches
 * that take files check them with missing or recording before anything starts, so a named file
 * that isn't there skips the job after saying so. The servers start once for the class in the
 * companion's @BeforeClass and stop in its @AfterClass.
 */
package com.cysavan.example

import com.cysavan.hileiaps.manager.HiLeiPSKit
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.data.Caller
import com.cysavan.hileiaps.manager.enums.PSState
import java.io.File
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.server.ApiServer

/**
 * The start: runs the example host under Robolectric against the stand-in servers on 127.0.0.1.
 * `mvn -q test -Dtest=ExampleRun -Djob=<job> [-Duser= -Dpassword= -Dcallee= -Dfile= ...]`;
 * prints what the SDK reports and saves a PNG of the screen after each step under target/example/.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleRun {

    @Test
    fun run() {
        // Without `-Djob` the run only starts the SDK; a name no branch matches reaches the else
        // branch, whose error fails the test with the name in its message.
        val job = arg("job", "start")
        val stage = Stage.open()
        val jobs = stage.jobs
        val user = arg("user", "alice")
        val password = arg("password", "alice123")
        when (job) {
            "start" -> jobs.start(user, password)
            "token" -> if (jobs.start(user, password)) jobs.bindByToken(arg("token", com.cysavan.hileiaps.manager.HiLeiPSKit.getSDKConfig().token))
            "config" -> if (jobs.start(user, password)) jobs.configuration()
            "detail" -> if (jobs.start(user, password)) {
                // An empty `conference` makes the other party place a call from caller to callee
                // (1002 to 1003 by default), and that call's id is the one looked up.
                val id = arg("conference", "").ifEmpty { stage.otherPartyCalls(arg("caller", "1002"), arg("callee", "1003")) }
                jobs.conferenceDetail(id)
            }
            "join" -> if (jobs.start(user, password)) {
                stage.runKeepService(); stage.runMessageService()
                // An empty `code` lets caller and member open a session and joins that; a given
                // code is joined with no other clients to close afterwards.
                CallJobs(stage).join(arg("code", ""), arg("caller", "1002"), arg("member", "1003"))
            }
            "accept" -> if (jobs.start(user, password)) { stage.runKeepService(); stage.runMessageService(); CallJobs(stage).accept(arg("caller", "1002")) }
            "switch" -> if (jobs.start(user, password)) {
                // A second API server is started so the SDK can be pointed at a new port;
                // switchServer then fetches the configuration list from it, and the server is
                // stopped only after that.
                val other = ApiServer().start()
                jobs.switchServer("127.0.0.1", other.port.toString())
                other.stop()
            }
            "lifecycle" -> if (jobs.start(user, password)) jobs.lifecycle()
            "keepalive" -> if (jobs.start(user, password)) {
                stage.runKeepService()
                val caller = arg("caller", "1002")
                // The callee is the signed-in user's own number from the SDK's config, so the call
                // comes in to this device.
                val id = stage.otherPartyCalls(caller, com.cysavan.hileiaps.manager.HiLeiPSKit.getSDKConfig().currentInfo.no)
                stage.activity.report("$caller calls conference $id")
                // Passes once the activity's log text holds either marker, waiting at most 20 s.
                stage.waitFor("the incoming call", 20_000) { stage.activity.log.text.contains("PSCallStateIncoming") || stage.activity.log.text.contains("messageID=7") }
                stage.step("incoming")
            }
            "call" -> if (jobs.start(user, password)) {
                val callee = arg("callee", "1002")
                // With no such user on the server, the run ends after unknownCallee and no call is
                // placed.
                if (stage.api.user(callee) == null) return LiveCallJobs(stage).unknownCallee(callee)
                // talking returns the in-call screen and the other party's engine client;
                // calleeName defaults to the callee's id.
                val (screen, other) = LiveCallJobs(stage).talking(callee, arg("calleeName", callee))
                // The tap goes straight to performClick, without the pause that CallControls.tap
                // makes.
                screen.findViewById<android.view.View>(com.cysavan.miriren.R.id.btn_mic).performClick()
                // The wait checks only that the mic is enabled; whether it is open is read
                // afterwards and reported as found.
                stage.waitFor("the mic switch") { MiriRenPS.callingState.isMicEnable }
                stage.activity.report("mic switched from the screen: open ${MiriRenPS.callingState.isMicOpen}")
                stage.picture(screen, "mic")
                val me = com.miriren.common.enginer.LeiaBoxEngine.getInstance().accountManager().userInfo.userID
                // Opens the whiteboard through the SDK rather than the screen, owned by this
                // device's own user id.
                MiriRenPS.instance.openWhiteBoard(true, me)
                // Passes when the other party's current session reports cooperation type 2.
                stage.waitFor("the whiteboard at the other party") { other.session(other.current())?.coop?.type == 2 }
                stage.activity.report("whiteboard opened, seen by $callee")
                // Captured as a string while the call runs; the tag lookup below matches each
                // record target's targetID against it.
                val id = MiriRenPS.conferenceId.toString()
                jobs.endCall()
                // Shows the login still held by the SDK's current number, or "freed" when the user
                // routes have no account for it.
                stage.activity.report("conference ${stage.conference()}, account of ${MiriRenPS.currentNo}: ${stage.api.userRoutes.account(MiriRenPS.currentNo)?.login ?: "freed"}")
                stage.waitFor("the meeting's tags") { stage.api.recordRoutes.targets.any { it["targetID"]?.asString == id } }
                // Collects the tag titles of every target with this id into one list, keeping
                // their order.
                stage.activity.report("meeting tags: " + stage.api.recordRoutes.targets.filter { it["targetID"]?.asString == id }
                    .flatMap { t -> t.getAsJsonArray("tags").map { it.asJsonObject["title"].asString } })
                other.close()
            }
            "marks" -> if (jobs.start(user, password)) MarksJob(stage).run(arg("callee", "1002"))
            "controls" -> if (jobs.start(user, password)) CallControls(stage).run(arg("callee", "1002"))
            "usb-camera" -> if (jobs.start(user, password)) UsbCameraJob(stage, arg("product", "USB Camera")).run(arg("callee", "1002"), arg("plug", "true") != "false")
            "incoming" -> if (jobs.start(user, password)) {
                stage.runKeepService(); stage.runMessageService()
                val caller = arg("caller", "1002")
                val id = stage.otherPartyCalls(caller, HiLeiPSKit.getSDKConfig().currentInfo.no)
                stage.activity.report("$caller calls conference $id")
                val screen = stage.showNext("incoming-call", 20_000)
                // Declines on the incoming-call screen rather than answering.
                screen.findViewById<android.view.View>(com.cysavan.miriren.R.id.voip_call_hangup).performClick()
                // Declining counts as done only once the SDK is back at MainRunning, within 20 s.
                stage.waitFor("the call to end", 20_000) { HiLeiPSKit.getState() == PSState.MainRunning }
                stage.activity.report("declined: conference ${stage.conference()}, state ${HiLeiPSKit.getState()}, account of ${MiriRenPS.currentNo}: ${stage.api.userRoutes.account(MiriRenPS.currentNo)?.login ?: "freed"}")
                stage.step("declined")
            }
            "events" -> if (jobs.start(user, password)) {
                val event = arg("event", "valve_inspected")
                // The event carries two attributes: the event name (valve_inspected by default)
                // and the site (B7 by default).
                jobs.event(mapOf("event" to event, "site" to arg("site", "B7")))
                // sent at once, or by the upload timer's next round (every 2 minutes)
                stage.waitFor("the event at the server", 150_000) { stage.api.events.any { it.getAsJsonObject("log")?.get("event")?.asString == event } }
                // Reports every event the server holds, not only the one waited for.
                stage.api.events.forEach { stage.activity.report("the server received ${it["log"]}, user_id '${it["user_id"].asString}', user_name '${it["user_name"].asString}'") }
                stage.step("events")
            }
            "schedule" -> if (jobs.start(user, password)) jobs.schedule(arg("title", "Weekly inspection"), Caller(userID = arg("callee", "1002"), name = arg("calleeName", "Bob")))
            "upload" -> recording(stage)?.let { file -> if (jobs.start(user, password)) {
                // Marks come from one comma list with blank entries dropped and no trimming:
                // "Valve,, Leak" gives ["Valve", " Leak"].
                val record = jobs.upload(file, arg("title", file.name), arg("marks", "").split(',').filter { it.isNotBlank() })
                // When the record has no target id, the comparison uses "-" instead, and the wait
                // can still pass once stage.history finds the title.
                stage.waitFor("the upload", 30_000) { stage.api.recordRoutes.targets.any { it["targetID"]?.asString == record.targetId.ifEmpty { "-" } } || stage.history(record.title) }
                stage.activity.report("history: " + stage.api.recordRoutes.targets.joinToString { t -> "${t["title"]?.asString} tags ${t.getAsJsonArray("tags").map { it.asJsonObject["title"]?.asString }}" })
                stage.step("upload-done")
            } }
            "contacts" -> if (jobs.start(user, password)) { stage.systemSetup(); ScreenJobs(stage).contacts(arg("name", "bob")) }
            "record" -> if (jobs.start(user, password)) { stage.systemSetup(); ScreenJobs(stage).record(arg("title", "Pump check"), arg("note", "Leak at valve")) }
            "records" -> recording(stage)?.let { file -> if (jobs.start(user, password)) {
                stage.systemSetup()
                ScreenJobs(stage).records(file, arg("title", file.name), arg("mark", "Valve"))
            } }
            "invite" -> if (jobs.start(user, password)) { stage.systemSetup(); ScreenJobs(stage).invite(arg("org", "Support desk"), arg("name", "Bob")) }
            "files" -> if (!missing(stage, "file") && jobs.start(user, password)) {
                stage.systemSetup()
                // missing has already skipped the job for a named file that isn't there, so the
                // temporary text file is used only when no file is named.
                ScreenJobs(stage).files(File(arg("file", "")).takeIf { it.isFile } ?: File.createTempFile("notes", ".txt").apply { deleteOnExit(); writeText("torque 40 Nm") })
            }
            "invite-call" -> if (jobs.start(user, password)) {
                stage.systemSetup()
                LiveCallJobs(stage).inviteCall(arg("callee", "1002"), arg("org", "Support desk"), arg("name", "Carol"), arg("member", "1003"))
            }
            "files-call" -> if (!missing(stage, "file", "picture", "note") && jobs.start(user, password)) {
                stage.systemSetup()
                // Each of the three files falls back the same way: a temporary text file, the
                // bundled valve.png picture, and report.txt in the temp folder, written and marked
                // for deletion at exit.
                LiveCallJobs(stage).filesCall(arg("callee", "1002"),
                    File(arg("file", "")).takeIf { it.isFile } ?: File.createTempFile("notes", ".txt").apply { deleteOnExit(); writeText("torque 40 Nm") },
                    File(arg("picture", "")).takeIf { it.isFile } ?: LiveCallJobs.picture("valve.png"),
                    File(arg("note", "")).takeIf { it.isFile } ?: File(System.getProperty("java.io.tmpdir"), "report.txt").apply { deleteOnExit(); writeText("valve replaced") })
            }
            "logs" -> if (jobs.start(user, password)) {
                val sentry = stage.api.sentryRoutes
                // Matches ExampleApp, which turns the SDK's upload off when the `upload` property
                // is "false".
                if (arg("upload", "true") == "false") {
                    val end = System.currentTimeMillis() + 10_000
                    // Waits out 10 s of wall-clock time through stage.waitFor (15 s limit), so the
                    // main thread keeps turning while the SDK could send.
                    stage.waitFor("10 s", 15_000) { System.currentTimeMillis() > end }
                    // Gives Sentry up to 5 s to send what it has queued before the count is read.
                    io.sentry.Sentry.flush(5_000)
                    stage.activity.report("upload off: ${sentry.events.size} messages arrived in 10 s (other items: ${sentry.items})")
                } else {
                    // Passes once an event whose formatted message is "SDK start" has arrived,
                    // within 30 s.
                    stage.waitFor("the SDK start message", 30_000) { sentry.events.any { it.event["message"]?.asJsonObject?.get("formatted")?.asString == "SDK start" } }
                    io.sentry.Sentry.flush(5_000)
                    sentry.events.forEach { r ->
                        val e = r.event
                        // Splits the breadcrumbs into those of category MiriRenPSLog and all
                        // others; an event with no breadcrumbs array counts as having none.
                        val (own, theirs) = (e.getAsJsonArray("breadcrumbs") ?: com.google.gson.JsonArray()).map { it.asJsonObject }.partition { it["category"]?.asString == "MiriRenPSLog" }
                        // The version is read from the event's MiriRenPSVersion context.
                        stage.activity.report("sentry project ${r.project}: ${e["level"]?.asString} \"${e["message"]?.asJsonObject?.get("formatted")?.asString}\"" +
                            " version ${e["contexts"]?.asJsonObject?.getAsJsonObject("MiriRenPSVersion")?.get("value")} tags ${e["tags"]}" +
                            " breadcrumbs ${own.map { "${it["level"]?.asString}: ${it["message"]?.asString}" }} (+${theirs.size} of Sentry's own)")
                    }
                }
                // The picture is taken in both branches, after the report.
                stage.step("logs")
            }
            "scan" -> if (!missing(stage, "file")) { stage.systemSetup(); ScreenJobs(stage).scan(File(arg("file", "")).takeIf { it.isFile }, arg("text", "miriren://join/300001")) }
            else -> error("unknown job $job")
        }
    }

    /**
     * An empty property counts as unset, so `-Dcallee=` still gives the default.
     */
    private fun arg(name: String, default: String) = System.getProperty(name)?.takeIf { it.isNotEmpty() } ?: default

    /** The recording `file=` names (the sample when none is named); null when that file isn't there. */
    private fun recording(stage: Stage): File? = if (missing(stage, "file")) null else arg("file", "").let { if (it.isEmpty()) Stage.sampleVideo() else File(it) }

    /** Whether one of the files that the arguments [names] give isn't there, said on the screen. */
    private fun missing(stage: Stage, vararg names: String) = names.map { arg(it, "") }.filter { it.isNotEmpty() && !File(it).isFile }
        .onEach { stage.activity.report("file $it isn't there") }.isNotEmpty()

    companion object {
        // JUnit 4 runs @BeforeClass and @AfterClass only on static methods; @JvmStatic makes the
        // companion's functions static on ExampleRun.
        @JvmStatic
        @BeforeClass
        fun servers() = Stage.startServers()

        // Stops the servers once, after every test in the class has run.
        @JvmStatic
        @AfterClass
        fun stopServers() = Stage.stopServers()
    }
}
