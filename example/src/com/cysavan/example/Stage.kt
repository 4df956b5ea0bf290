package com.cysavan.example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.cysavan.hileiaps.service.KeepSDKService
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.robolectric.Robolectric
import com.cysavan.publiclib.utils.OnMultiClickListener
import org.robolectric.Shadows.shadowOf
import com.miriren.common.entity.proto.EntityOuterClass.Entity
import standin.engine.EngineClient
import org.robolectric.shadows.ShadowEnvironment
import standin.server.ApiServer

/**
 * What the run adds around the host: the stand-in servers, the main thread turned while waiting,
 * a PNG of the screen after each step, the other party of a call (posting to the stand-in as
 * another user), and the system's part of starting the SDK's services.
 */
class Stage private constructor(private val host: org.robolectric.android.controller.ActivityController<MainActivity>) {
    val activity: MainActivity = host.get()
    val api: ApiServer get() = server!!
    private var steps = 0
    private val screens = ArrayList<org.robolectric.android.controller.ActivityController<out android.app.Activity>>()
    val jobs = Jobs(activity, ::waitFor, ::step)

    fun waitFor(what: String, timeoutMs: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun waitFor(what: String, done: () -> Boolean) = waitFor(what, 15_000, done)

    fun step(name: String) = picture(activity, name)

    fun picture(screen: android.app.Activity, name: String) = picture(screen.window.decorView, name)

    fun picture(view: android.view.View, name: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/example/%02d-%s.png".format(++steps, name))
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("example: screen saved to $file")
    }

    private val meetings = ArrayList<Pair<String, String>>()

    /** As [caller]: applies for a conference; returns its meeting code. */
    fun otherPartyOpensMeeting(caller: String): String = open(caller)["code"].asString
    /** Shows the next screen the SDK starts, as the system would, and takes its picture. */
    fun showNext(name: String, timeoutMs: Long = 15_000): android.app.Activity {
        var intent: android.content.Intent? = null
        waitFor("the $name screen", timeoutMs) {
            intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).nextStartedActivity
            intent?.component?.className?.startsWith("com.cysavan.presentation") == true
        }
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(intent!!.component!!.className) as Class<android.app.Activity>, intent)
        screens.add(controller)
        val screen = controller.setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        activity.report("screen: ${screen.javaClass.simpleName}")
        picture(screen, name)
        return screen
    }

    /** The host stops and releases the SDK at the end; the system ends its service and destroys the screens still open. */
    fun release() {
        com.cysavan.hileiaps.manager.HiLeiPSKit.stop()
        waitFor("the SDK to stop") { com.cysavan.hileiaps.manager.HiLeiPSKit.getState() <= com.cysavan.hileiaps.manager.enums.PSState.MainStopped }
        com.cysavan.hileiaps.manager.HiLeiPSKit.unit()
        KeepSDKService.isServingRunning = false
        closeScreens()
    }

    /** The system's part when the run ends: the SDK's screens still open are destroyed. */
    fun closeScreens() {
        screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        screens.clear()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The current conference as the stand-in server holds it. */
    fun conference() = api.conferenceRoutes.conferences.lastOrNull()?.let { "${it.id} state ${it.state}" } ?: "none"

    /** As [caller]: applies for a conference and adds [callee]; returns the conference id. */
    fun otherPartyCalls(caller: String, callee: String): String {
        val id = open(caller)["id"].asString
        post("/sdk.leia.ps.conference.members.add.do?id=$id&employeeNo=$caller&memberNos=$callee")
        return id
    }

    /** The other parties end the conferences they opened. */
    fun closeMeetings() {
        meetings.forEach { (caller, id) -> post("/sdk.leia.ps.conference.free.do?id=$id&employeeNo=$caller") }
        meetings.clear()
    }

    private fun open(caller: String) = post("/sdk.leia.ps.conference.apply.do?employeeNo=$caller&name=$caller")
        .getAsJsonObject("conference").also { meetings.add(caller to it["id"].asString) }

    /**
     * As [callee], invited to conference [conferenceId]: takes an engine account, enters the
     * conference, signs in to the engine with that account and accepts the call when it rings.
     * The returned client is the other party's engine (close it when done); [heard] gets what it receives.
     */
    fun otherPartyAnswers(callee: String, conferenceId: String, heard: EngineClient.Listener? = null): EngineClient {
        val login = post("/sdk.leia.account.apply.do?employeeNo=$callee&uuid=other-$callee").getAsJsonObject("user")["mobile"].asString
        post("/sdk.leia.ps.conference.enter.do?id=$conferenceId&employeeNo=$callee&uuid=other-$callee")
        lateinit var client: EngineClient
        client = EngineClient(File("target/other-$callee"), 1) { code, buffer, string ->
            heard?.onMessage(code, buffer, string)
            if (code == 60) {
                val state = Entity.SessionStateInfo.parseFrom(buffer)
                if (state.sessionState == 2) client.accept(state.sessionId, false)
            }
        }
        client.setServer(0, "127.0.0.1", api.port.toString())
        client.login(login, api.data.getAsJsonObject("configuration").getAsJsonObject("other")["up"].asString)
        client.connectIM(true)
        return client
    }

    /** The system's part: creates and starts the keep-alive service that start() asked for. */
    fun runKeepService() {
        Robolectric.buildService(KeepSDKService::class.java).create().startCommand(0, 1)
    }

    /** The system's part: the call-message service that start() asked for (engine messages to the screens). */
    fun runMessageService() {
        Robolectric.buildService(com.cysavan.hileiaps.service.CallingMessageService::class.java).create().startCommand(0, 1)
    }

    /**
     * The system's part of opening the SDK's other screens (the provider and the permissions come up
     * in [open]): its storage mounted.
     */
    fun systemSetup() {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        // a new app process: the taps' 500 ms guard (a static) holds no tap of an earlier run in this JVM
        OnMultiClickListener::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
    }

    /**
     * The system's decoder part: the media player reads [file] as a 10 s video (Robolectric's media info for its
     * path, the data source the SDK's player sets for a local recording).
     */
    fun decodable(file: File) = org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
        org.robolectric.shadows.util.DataSource.toDataSource(file.absolutePath), org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(10_000, 0))

    /** True when the stand-in's history holds a target titled [title]. */
    fun history(title: String) = api.recordRoutes.targets.any { it["title"]?.asString == title }

    private fun post(path: String) = (URL("http://127.0.0.1:${api.port}$path").openConnection() as HttpURLConnection).run {
        requestMethod = "POST"
        val reply = JsonParser.parseString(inputStream.bufferedReader().readText()).asJsonObject
        check(reply["retCode"].asInt == 0) { "stand-in refused $path: $reply" }
        reply["data"]?.takeIf { it.isJsonObject }?.asJsonObject ?: com.google.gson.JsonObject()
    }

    /**
     * As [caller], ringing [callee] through the engine as the SDK's caller side does: takes an engine
     * account and signs in to the engine, applies for a conference and adds [callee]; once the callee
     * has entered it (its engine id on the server), calls that id and, once answered, starts the
     * conference with the session's room. Returns the conference id and the caller's engine (close it when done).
     */
    fun otherPartyRings(caller: String, callee: String): Pair<String, EngineClient> {
        val client = otherPartyEngine(caller)
        val id = otherPartyCalls(caller, callee)
        val conference = api.conferenceRoutes.conferences.single { it.id.toString() == id }
        kotlin.concurrent.thread(isDaemon = true, name = "other-party") {
            while (conference.live() && conference.row(callee)?.let { it.state == 2 && it.leiaID.isNotEmpty() } != true) Thread.sleep(50)
            if (!conference.live()) return@thread
            val session = client.call(arrayOf(conference.row(callee)!!.leiaID), "")
            val handle = client.handleOf(session)
            while (client.sessionState(handle) !in 4..5) Thread.sleep(50)
            val room = client.session(handle)!!
            post("/sdk.leia.ps.conference.leia.start.do?id=$id&employeeNo=$caller&channelID=${room.roomId}&groupID=$session&channelKey=${room.roomKey}")
        }
        return id to client
    }

    /**
     * As [caller]: opens a meeting and talks in it with [member] through the engine (the member enters
     * and answers as in [otherPartyAnswers]); the conference is started with the session's room, as the
     * SDK's caller side starts it. Returns the meeting code and both engines (close them when done).
     */
    fun otherPartyOpensSession(caller: String, member: String): Pair<String, List<EngineClient>> {
        val client = otherPartyEngine(caller)
        val id = otherPartyCalls(caller, member)
        val other = otherPartyAnswers(member, id)
        waitFor("$member's engine") { other.imState == 3 }
        val conference = api.conferenceRoutes.conferences.single { it.id.toString() == id }
        val session = client.call(arrayOf(conference.row(member)!!.leiaID), "")
        val handle = client.handleOf(session)
        waitFor("$member to answer") { client.sessionState(handle) == 4 }
        val room = client.session(handle)!!
        post("/sdk.leia.ps.conference.leia.start.do?id=$id&employeeNo=$caller&channelID=${room.roomId}&groupID=$session&channelKey=${room.roomKey}")
        return conference.code to listOf(client, other)
    }

    /** As [no]: an engine account leased from the stand-in, signed in to the engine with IM up. */
    private fun otherPartyEngine(no: String): EngineClient {
        val login = post("/sdk.leia.account.apply.do?employeeNo=$no&uuid=other-$no").getAsJsonObject("user")["mobile"].asString
        val client = EngineClient(File("target/other-$no"), 1) { _, _, _ -> }
        client.setServer(0, "127.0.0.1", api.port.toString())
        client.login(login, api.data.getAsJsonObject("configuration").getAsJsonObject("other")["up"].asString)
        client.connectIM(true)
        waitFor("the other party's engine") { client.imState == 3 }
        return client
    }

    /** The user taps [view] (a moment after the last tap: the SDK's buttons drop taps within 500 ms). */
    fun tap(view: android.view.View) {
        Thread.sleep(500)
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A finger put down and lifted at (x, y), in fractions of [view]'s size. */
    fun touch(view: android.view.View, x: Float, y: Float) = stroke(view, x, y, x, y, 0)

    /** A finger drawn across [view] from (x0, y0) to (x1, y1) in [moves] moves, in fractions of its size. */
    fun stroke(view: android.view.View, x0: Float, y0: Float, x1: Float, y1: Float, moves: Int = 10) {
        val t = android.os.SystemClock.uptimeMillis()
        fun send(action: Int, i: Int) = view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20L, action,
            (x0 + (x1 - x0) * i / moves.coerceAtLeast(1)) * view.width, (y0 + (y1 - y0) * i / moves.coerceAtLeast(1)) * view.height, 0))
        send(android.view.MotionEvent.ACTION_DOWN, 0)
        for (i in 1..moves) send(android.view.MotionEvent.ACTION_MOVE, i)
        send(android.view.MotionEvent.ACTION_UP, moves)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun bitmap(view: android.view.View) = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        .also { view.draw(Canvas(it)) }

    /** How many pixels of [colour] [view] shows. */
    fun pixels(view: android.view.View, colour: Int): Int {
        val b = bitmap(view)
        return IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }.count { it == colour }
    }

    /** The colour [view] shows at (x, y), in fractions of its size. */
    fun pixel(view: android.view.View, x: Float, y: Float): Int = bitmap(view).let { it.getPixel((x * (it.width - 1)).toInt(), (y * (it.height - 1)).toInt()) }
    /** The system's part when the host's screen comes to the front again. */
    fun hostToFront() {
        host.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The system's part when the user leaves an SDK screen for the home screen, and when it comes back to the front. */
    fun toBack(screen: android.app.Activity) {
        screens.first { it.get() === screen }.pause().stop()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun toFront(screen: android.app.Activity) {
        screens.first { it.get() === screen }.restart().resume()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The system's part when SDK screens finish: they are paused, stopped and destroyed. */
    fun closeFinished() {
        val done = screens.filter { it.get().isFinishing }
        done.forEach { runCatching { it.pause().stop().destroy() } }
        screens.removeAll(done)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * As [member], invited into the talking conference [conferenceId]: its sniff finds the invitation; it takes an
     * engine account, enters the conference and, once [entered] returns (the SDK's callee joins on its next poll),
     * joins the conference's engine room (channel and key). The returned client is that party's engine (close it when done).
     */
    fun otherPartyJoins(member: String, conferenceId: String, entered: () -> Unit = {}): EngineClient {
        val wanted = post("/sdk.leia.ps.conference.sniff.do?employeeNo=$member").getAsJsonArray("wanted").map { it.asJsonObject["id"].asString }
        check(conferenceId in wanted) { "$member is not invited to $conferenceId: $wanted" }
        val login = post("/sdk.leia.account.apply.do?employeeNo=$member&uuid=other-$member").getAsJsonObject("user")["mobile"].asString
        post("/sdk.leia.ps.conference.enter.do?id=$conferenceId&employeeNo=$member&uuid=other-$member")
        val client = EngineClient(File("target/other-$member"), 1) { _, _, _ -> }
        client.setServer(0, "127.0.0.1", api.port.toString())
        client.login(login, api.data.getAsJsonObject("configuration").getAsJsonObject("other")["up"].asString)
        client.connectIM(true)
        waitFor("$member's engine") { client.imState == 3 }
        entered()
        val conference = post("/sdk.leia.ps.conference.state.do?id=$conferenceId&employeeNo=$member").getAsJsonObject("conference")
        val channel = conference["channelID"].asString
        check(client.join(channel, conference["channelKey"].asString.toInt(), false).isNotEmpty()) { "$member could not join $channel" }
        return client
    }

    companion object {
        private var server: ApiServer? = null
        private val PERMISSIONS = arrayOf(
            "android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE",
            "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_ADVERTISE", "android.permission.BLUETOOTH_CONNECT",
            "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_VIDEO",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.POST_NOTIFICATIONS",
        )

        /** Starts the stand-in and points the host's settings at it. */
        fun startServers() {
            server = ApiServer().start()
            System.setProperty("example.server", "127.0.0.1")
            System.setProperty("example.port", server!!.port.toString())
            System.setProperty("example.sentry", "http://example@127.0.0.1:${server!!.port}/1")
        }

        fun stopServers() {
            server?.stop()
            server = null
        }

        /** Launches the host's launcher screen. */
        fun open(): Stage {
            // The system's part at app start: the manifest's content providers come up.
            Robolectric.setupContentProvider(com.cysavan.permission.PermissionInitProvider::class.java)
            // The user allows what the call screens ask for (camera, microphone, phone state, ...).
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(*PERMISSIONS)
            return Stage(Robolectric.buildActivity(MainActivity::class.java).setup())
        }

        /** An 11 MB stand-in recording (patterned bytes), so that it goes up in three 5 MB slices. */
        fun sampleVideo(): File = File.createTempFile("VIDEO_", ".mp4").apply {
            deleteOnExit()
            writeBytes(ByteArray(11 * 1024 * 1024 + 123) { (it * 31 % 251).toByte() })
        }
    }
}
