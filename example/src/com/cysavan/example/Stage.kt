package com.cysavan.example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.cysavan.hileiaps.service.KeepSDKService
import com.google.gson.JsonParser
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.robolectric.Robolectric
import com.cysavan.permission.PermissionInitProvider
import com.cysavan.publiclib.utils.OnMultiClickListener
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import standin.server.ApiServer

/**
 * What the run adds around the host: the stand-in servers, the main thread turned while waiting,
 * a PNG of the screen after each step, the other party of a call (posting to the stand-in as
 * another user), and the system's part of starting the SDK's services.
 */
class Stage private constructor(val activity: MainActivity) {
    val api: ApiServer get() = server!!
    private var steps = 0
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

    fun step(name: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/example/%02d-%s.png".format(++steps, name))
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("example: screen saved to $file")
    }

    /** As [caller]: applies for a conference and adds [callee]; returns the conference id. */
    fun otherPartyCalls(caller: String, callee: String): String {
        val data = post("/sdk.leia.ps.conference.apply.do?employeeNo=$caller&name=$caller")
        val id = data.getAsJsonObject("conference")["id"].asString
        post("/sdk.leia.ps.conference.members.add.do?id=$id&employeeNo=$caller&memberNos=$callee")
        return id
    }

    /** The system's part: creates and starts the keep-alive service that start() asked for. */
    fun runKeepService() {
        Robolectric.buildService(KeepSDKService::class.java).create().startCommand(0, 1)
    }

    /**
     * The system's part of opening the SDK's screens: its content provider (the permission kit's),
     * its storage mounted, and the user allowing the permissions that the screens ask for.
     */
    fun systemSetup() {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        // a new app process: the taps' 500 ms guard (a static) holds no tap of an earlier run in this JVM
        OnMultiClickListener::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        Robolectric.setupContentProvider(PermissionInitProvider::class.java, "com.cysavan.miriren.permission-init")
        shadowOf(activity.application).grantPermissions(*listOf("CAMERA", "RECORD_AUDIO", "READ_PHONE_STATE",
            "BLUETOOTH_SCAN", "BLUETOOTH_ADVERTISE", "BLUETOOTH_CONNECT", "READ_MEDIA_IMAGES", "READ_MEDIA_AUDIO",
            "READ_MEDIA_VIDEO", "WRITE_EXTERNAL_STORAGE", "READ_EXTERNAL_STORAGE", "POST_NOTIFICATIONS")
            .map { "android.permission.$it" }.toTypedArray())
    }

    /** True when the stand-in's history holds a target titled [title]. */
    fun history(title: String) = api.recordRoutes.targets.any { it["title"]?.asString == title }

    private fun post(path: String) = (URL("http://127.0.0.1:${api.port}$path").openConnection() as HttpURLConnection).run {
        requestMethod = "POST"
        val reply = JsonParser.parseString(inputStream.bufferedReader().readText()).asJsonObject
        check(reply["retCode"].asInt == 0) { "stand-in refused $path: $reply" }
        reply.getAsJsonObject("data")
    }

    companion object {
        private var server: ApiServer? = null

        /** Starts the stand-in and points the host's settings at it. */
        fun startServers() {
            server = ApiServer().start()
            System.setProperty("example.server", "127.0.0.1")
            System.setProperty("example.port", server!!.port.toString())
        }

        fun stopServers() {
            server?.stop()
            server = null
        }

        /** Launches the host's launcher screen. */
        fun open() = Stage(Robolectric.buildActivity(MainActivity::class.java).setup().get())

        /** An 11 MB stand-in recording (patterned bytes), so that it goes up in three 5 MB slices. */
        fun sampleVideo(): File = File.createTempFile("VIDEO_", ".mp4").apply {
            deleteOnExit()
            writeBytes(ByteArray(11 * 1024 * 1024 + 123) { (it * 31 % 251).toByte() })
        }
    }
}
