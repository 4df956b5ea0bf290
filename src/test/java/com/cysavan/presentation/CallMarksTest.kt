/*
 * Walks the collaboration modes of a talking call from the in-call screen. The modes are
 * freeze-frame, whiteboard, pointer marking and SLAM marking, followed by the other party's own
 * SLAM marking and freeze. The other party plays through its own engine client held in bob.
 * Strokes and marks made on the screen are checked by parsing the last message bob received with a
 * given code. Bob's syncs are checked as pixels on the screen, which native graphics mode lets the
 * test read. After each mode, the coop lambda must show type 0 again before the next begins. At
 * the end the call is ended and the tags stored for the conference are compared in order.
 */
package com.cysavan.presentation

import android.graphics.Bitmap
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cysavan.example.ExampleApp
import com.cysavan.example.Stage
import com.cysavan.hileiaps.manager.HiLeiPSKit
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.data.Caller
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.widget.call.InCallView
import com.cysavan.presentation.ui.widget.media.GraffitiLayout
import com.cysavan.presentation.ui.widget.media.PointerLayout
import com.cysavan.presentation.ui.widget.media.SlamLayout
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.proto.EntityOuterClass.Entity.CooperationType
import com.miriren.common.entity.proto.Sync.CSync
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Drawing and marking in a talking call, through the in-call screen as the SDK opens it, with the
 * other party (Bob) played through his own engine client: what the screen draws and marks reaches
 * him as the engine's in-call data, and what he sends is drawn on the screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CallMarksTest {
    private val stage = Stage.open()

    @After
    fun release() = stage.release()

    @Test
    fun drawingAndMarksGoBothWays() {
        assertTrue(stage.jobs.start("alice", "alice123"))
        stage.runKeepService()
        stage.runMessageService()
        // The error callback rethrows, so a failed call creation fails the test rather than
        // passing silently.
        HiLeiPSKit.callCreate(listOf(Caller(userID = "1002", name = "Bob")), "", "", "", null, false, 1, {}, { throw it })
        stage.showNext("making-call")
        // The conference id is read only after the invite has gone out, because the other party
        // answers with it.
        stage.waitFor("the member to be invited", 20_000) { HiLeiPSKit.getState() == PSState.CallerConferenceWaitingMember }
        val conferenceId = MiriRenPS.conferenceId.toString()
        val bob = stage.otherPartyAnswers("1002", conferenceId)
        try {
            val screen = stage.showNext("in-call", 30_000)
            stage.waitFor("talking", 30_000) { HiLeiPSKit.getState() == PSState.CallerConferenceTalking }
            val me = LeiaBoxEngine.getInstance().accountManager().userInfo.userID
            // Re-reads bob's session on each call, so every wait sees the latest cooperation
            // state.
            val coop = { bob.session(bob.current())!!.coop }
            // Throws NoSuchElementException if no message with that code arrived yet, so each use
            // follows a wait for the code.
            fun <T> last(code: Int, parse: (ByteArray) -> T): T = parse(bob.received.last { it.first == code }.second)
            // Bob turns his video on, so the video list shows one item for the freeze and the
            // marks to work on.
            bob.switchOwn(bob.current(), bob.userId, "video", true)
            stage.waitFor("Bob's video") { screen.findViewById<RecyclerView>(R.id.recycler_video).adapter?.itemCount == 1 }
            val buttons = screen.findViewById<InCallView>(R.id.in_call_view)

            // Freeze-frame: Bob's video frozen as a picture that he gets; a stroke each way.
            val graffiti = screen.findViewById<GraffitiLayout>(R.id.ly_graffiti)
            // A freeze shows at bob's as type 1, owned by this user and carrying a file.
            stage.tap(buttons.freezeButton!!)
            stage.waitFor("the freeze at Bob's") { coop().type == 1 && coop().ownerId == me && coop().file.isNotEmpty() }
            stage.waitFor("the frozen frame to draw on") { graffiti.isShown }
            // Coordinates are fractions of the view: a stroke from (0.3, 0.4) to (0.6, 0.5), which
            // bob receives as message 300.
            stage.stroke(graffiti, 0.3f, 0.4f, 0.6f, 0.5f)
            stage.waitFor("the stroke at Bob's") { bob.received.any { it.first == 300 } }
            val stroke = last(300, CSync.DrawDataWebNotify::parseFrom)
            assertEquals(me, stroke.controlUserId)
            // The stroke arrives as 10 points, and its last point matches the stroke's end within
            // 0.01.
            assertEquals(10, stroke.posXCount)
            assertEquals(0.6f, stroke.posXList.last(), 0.01f)
            assertEquals(0.5f, stroke.posYList.last(), 0.01f)
            // Bob's green line, drawn by line, must show up on the frozen frame.
            bob.sync(bob.current(), 300, line(bob.userId, GREEN))
            stage.waitFor("Bob's stroke on the frozen frame") { stage.pixels(screen.window.decorView, GREEN) > 0 }
            // The free-graffiti button ends the freeze, and coop goes back to type 0.
            stage.tap(graffiti.findViewById(R.id.btn_free_graffiti))
            stage.waitFor("the freeze to end") { coop().type == 0 && !graffiti.isShown }

            // Whiteboard: Bob's drawing shows on it.
            stage.tap(screen.findViewById(R.id.btn_whiteboard))
            // The whiteboard is type 2 at bob's and reuses the graffiti layout.
            stage.waitFor("the whiteboard at Bob's") { coop().type == 2 && graffiti.isShown }
            bob.sync(bob.current(), 300, line(bob.userId, BLUE))
            stage.waitFor("Bob's drawing on the whiteboard") { stage.pixels(screen.window.decorView, BLUE) > 0 }
            // Bob's undo takes his drawing off; the screen's clear reaches him.
            bob.erase(bob.current())
            stage.waitFor("Bob's undo") { stage.pixels(screen.window.decorView, BLUE) == 0 }
            stage.stroke(graffiti, 0.3f, 0.3f, 0.7f, 0.3f)
            // The screen's own stroke gives the delete something to clear, and the clear reaches
            // bob as message 307.
            stage.tap(graffiti.findViewById(R.id.btn_delete))
            stage.waitFor("the clear at Bob's") { bob.received.any { it.first == 307 } }
            stage.tap(graffiti.findViewById(R.id.btn_free_graffiti))
            stage.waitFor("the whiteboard to close") { coop().type == 0 && !graffiti.isShown }

            // AR pointer: a tap on Bob's video reaches him; his mark ripples on the screen.
            val pointer = screen.findViewById<PointerLayout>(R.id.rl_pointer)
            stage.tap(buttons.markButton!!)
            // Marking is type 3, with bob as the user being controlled.
            stage.waitFor("the marking at Bob's") { coop().type == 3 && coop().beCtrlId == bob.userId && pointer.isShown }
            stage.touch(pointer, 0.25f, 0.5f)
            stage.waitFor("the mark at Bob's") { bob.received.any { it.first == 305 } }
            // The mark, message 305, keeps the tap's fractions (0.25, 0.5) and names this user as
            // controller and bob as the one controlled.
            val mark = last(305, CSync.SyncMarkNotify::parseFrom)
            assertEquals(listOf(0.25f, 0.5f, me, bob.userId), listOf(mark.posX, mark.posY, mark.controlUserId, mark.beControlUserId))
            // The pixel is sampled first, so any change at (0.75, 0.5) counts as bob's mark being
            // drawn.
            val before = stage.pixel(pointer, 0.75f, 0.5f)
            bob.sync(bob.current(), 305, CSync.SyncMarkNotify.newBuilder().setPosX(0.75f).setPosY(0.5f).setColour(GREEN)
                .setBeControlUserId(bob.userId).setControlUserId(bob.userId).build().toByteArray())
            stage.waitFor("Bob's mark") { stage.pixel(pointer, 0.75f, 0.5f) != before }
            stage.tap(pointer.findViewById(R.id.btn_free_pointer))
            stage.waitFor("the marking to end") { coop().type == 0 && !pointer.isShown }

            // SLAM: a mark on Bob's video reaches him.
            val slam = screen.findViewById<SlamLayout>(R.id.rl_slam)
            stage.tap(buttons.slamButton!!)
            // SLAM marking is type 4, and its marks travel as message 316.
            stage.waitFor("the SLAM marking at Bob's") { coop().type == 4 && coop().beCtrlId == bob.userId && slam.isShown }
            stage.touch(slam, 0.5f, 0.5f)
            stage.waitFor("the SLAM mark at Bob's") { bob.received.any { it.first == 316 } }
            val slamMark = last(316, CSync.SlamMarkNotify::parseFrom)
            assertEquals(listOf(0.5f, 0.5f, me, bob.userId), listOf(slamMark.posX, slamMark.posY, slamMark.controlUserId, slamMark.beControlUserId))
            stage.tap(slam.findViewById(R.id.btn_slam_close))
            stage.waitFor("the SLAM marking to end") { coop().type == 0 && !slam.isShown }
            // Bob's SLAM marking of this side's video shows the scan guide here.
            bob.cooperate(bob.current(), CooperationType.SlamAnnotation, true, me)
            stage.waitFor("the SLAM scan guide") { slam.isShown && slam.findViewById<View>(R.id.lay_guide).isShown }
            bob.cooperate(bob.current(), CooperationType.SlamAnnotation, false, me)
            stage.waitFor("Bob's SLAM marking to end") { coop().type == 0 && !slam.isShown }

            // Bob's freeze-frame: his frame shows here.
            val frame = java.io.File(bob.dir("photo"), "frame.png")
            // A 64x36 solid red PNG in bob's photo folder; its path is sent as the freeze file,
            // and red pixels on screen show it arrived.
            frame.outputStream().use { Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).apply { eraseColor(RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
            bob.cooperate(bob.current(), CooperationType.Freeze, true, "", frame.path)
            stage.waitFor("Bob's frozen frame") { graffiti.isShown && stage.pixels(screen.window.decorView, RED) > 0 }
            bob.cooperate(bob.current(), CooperationType.Freeze, false, "", "")
            stage.waitFor("Bob's freeze to end") { coop().type == 0 && !graffiti.isShown }

            // Each mode went up with the meeting's tags when the call ended.
            var error: String? = null
            HiLeiPSKit.endCall { error = it }
            stage.waitFor("the call to end", 20_000) { HiLeiPSKit.getState() == PSState.MainRunning }
            assertEquals(null, error)
            // The tags reach the server after the call ends, so the test waits for the
            // conference's record.
            stage.waitFor("the meeting's tags") { stage.api.recordRoutes.targets.any { it["targetID"]?.asString == conferenceId } }
            val tags = stage.api.recordRoutes.targets.single { it["targetID"].asString == conferenceId }.getAsJsonArray("tags")
                .map { it.asJsonObject["title"].asString }
            // Exactly these eight titles in this order; any extra, missing or reordered tag fails.
            assertEquals(listOf("Frame frozen", "Frozen frame ended", "Whiteboard opened", "Whiteboard closed", "Marking started",
                "Marking ended", "AR marking started", "AR marking ended"), tags)
        } finally {
            bob.close()
        }
    }

    /** One stroke of [user]'s across the middle of the board. */
    private fun line(user: String, colour: Int) = CSync.DrawDataWebNotify.newBuilder().setControlUserId(user).setColour(colour).setWidth(6)
        .addAllPosX(listOf(0.2f, 0.4f, 0.6f, 0.8f)).addAllPosY(listOf(0.6f, 0.6f, 0.6f, 0.6f)).build().toByteArray()

    companion object {
        // Colours are signed ARGB ints, the form used both for the synced colour field and for the
        // pixel checks.
        private const val GREEN = -16711936
        private const val BLUE = -16776961
        private const val RED = -65536

        // The servers start once for the class and stop after its last test.
        @JvmStatic @BeforeClass fun servers() = Stage.startServers()
        @JvmStatic @AfterClass fun stopServers() = Stage.stopServers()
    }
}
