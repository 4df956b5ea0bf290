/*
 * Drives one talking call through four marking modes the user starts and two the other party
 * starts, checking each from both ends. The user's side is checked through taps and strokes on the
 * in-call screen's layers; the other party's side is checked through its engine's session
 * cooperation type and the messages it has received, keyed by number and parsed as CSync protos.
 * run fixes the order, and every step ends by waiting for the cooperation type to return to 0 and
 * its layer to hide, so the next step starts with no layer open. Pixel counts of the colour
 * constants show whether the other party's strokes and frame were drawn.
 */
package com.cysavan.example

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.widget.call.InCallView
import com.cysavan.presentation.ui.widget.media.GraffitiLayout
import com.cysavan.presentation.ui.widget.media.PointerLayout
import com.cysavan.presentation.ui.widget.media.SlamLayout
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.proto.EntityOuterClass.Entity.CooperationType
import com.miriren.common.entity.proto.Sync.CSync
import standin.engine.EngineClient

/**
 * The marks job: in a talking call with [callee], who turns the camera on, the user freezes the
 * callee's video and draws on it, opens the whiteboard, marks the video with the AR pointer and
 * with a SLAM mark, each from the in-call screen; what is drawn and marked reaches the callee,
 * and the callee's strokes and marks are drawn on the screen; the callee's SLAM marking of the
 * user's video opens the SLAM scan guide, and the callee's frozen frame shows. Then the call ends.
 */
class MarksJob(private val stage: Stage) {
    /**
     * The host activity, used only for report lines.
     */
    private val activity = stage.activity

    /**
     * Each step leans on the one before it having closed its layer, so the calls below cannot be
     * reordered or skipped freely.
     */
    fun run(callee: String) {
        // The call is set up by LiveCallJobs; its pair is the in-call screen and the callee's
        // engine.
        val (screen, other) = LiveCallJobs(stage).talking(callee)
        // The finally block closes the callee's engine whether the steps pass or a wait throws.
        try {
            // The callee turns on its own video, so the screen has a video to freeze and mark.
            other.switchOwn(other.current(), other.userId, "video", true)
            // The adapter may still be null before the list is bound; the elvis turns that into 0
            // items, so the wait keeps polling instead of failing.
            stage.waitFor("$callee's video") { (screen.findViewById<RecyclerView>(R.id.recycler_video).adapter?.itemCount ?: 0) == 1 }
            activity.report("$callee turned the camera on: the video shown")
            stage.picture(screen, "video")
            // The user-started modes come first, then the two the other party starts.
            freeze(screen, other)
            whiteboard(screen, other)
            pointer(screen, other)
            slam(screen, other)
            slamOnMe(screen, other)
            otherFreezes(screen, other)
            // The conference id is read while the call is still live, before endCall, and later
            // matched against the targetID of the uploaded tag records.
            val id = MiriRenPS.conferenceId.toString()
            stage.jobs.endCall()
            // The record routes may hold targets from other meetings; only entries whose targetID
            // string equals this id count.
            stage.waitFor("the meeting's tags") { stage.api.recordRoutes.targets.any { it["targetID"]?.asString == id } }
            // Each matching target's tags array is flattened into its titles.
            activity.report("meeting tags: " + stage.api.recordRoutes.targets.filter { it["targetID"]?.asString == id }
                .flatMap { t -> t.getAsJsonArray("tags").map { it.asJsonObject["title"].asString } })
        } finally {
            // Runs after success or failure, so the callee's engine never outlives the job.
            other.close()
        }
    }

    /**
     * The cooperation type of the callee's current session, or null when it has no session or no
     * cooperation; the steps compare it with 0 to 4, and null never equals any of them.
     */
    private fun coop(other: EngineClient) = other.session(other.current())?.coop?.type

    /**
     * Freeze: the user freezes the callee's video, draws on it, sees the callee's stroke, then
     * ends the freeze.
     */
    private fun freeze(screen: Activity, other: EngineClient) {
        stage.tap(screen.findViewById<InCallView>(R.id.in_call_view).freezeButton!!)
        // Type 1 is what the callee's session reports after the freeze button in this flow.
        stage.waitFor("the freeze at the other party") { coop(other) == 1 }
        val graffiti = screen.findViewById<GraffitiLayout>(R.id.ly_graffiti)
        // The layer showing is not enough on its own: the received frame must also be set in
        // img_receive before a stroke can land on it.
        stage.waitFor("the frozen frame to draw on") { graffiti.isShown && screen.findViewById<android.widget.ImageView>(R.id.img_receive).drawable != null }
        activity.report("frozen frame sent to the other party: ${other.session(other.current())?.coop?.file}")
        // A stroke in view fractions, from (0.3, 0.4) to (0.6, 0.5) of the graffiti layer.
        stage.stroke(graffiti, 0.3f, 0.4f, 0.6f, 0.5f)
        // Message 300 is the one the code parses as DrawDataWebNotify, both here and in the stroke
        // helper.
        stage.waitFor("the stroke at the other party") { other.received.any { it.first == 300 } }
        // The last 300 message is taken, so earlier strokes in the log do not count.
        val sent = CSync.DrawDataWebNotify.parseFrom(other.received.last { it.first == 300 }.second)
        activity.report("the other party got the stroke: ${sent.posXCount} points from (${sent.getPosX(0)}, ${sent.getPosY(0)}), colour ${sent.colour}")
        // The callee draws back in GREEN at 0.7 of the height, below the user's stroke.
        other.sync(other.current(), 300, stroke(other, GREEN, 0.7f))
        // The whole window is searched, so a GREEN pixel anywhere shows the stroke was drawn.
        stage.waitFor("the other party's stroke") { stage.pixels(screen.window.decorView, GREEN) > 0 }
        activity.report("the other party's stroke drawn: ${stage.pixels(screen.window.decorView, GREEN)} green pixels")
        stage.picture(screen, "freeze-strokes")
        stage.tap(graffiti.findViewById(R.id.btn_free_graffiti))
        // Both conditions are needed: the callee's side must drop to type 0 and the layer must
        // hide on this screen.
        stage.waitFor("the freeze to end") { coop(other) == 0 && !graffiti.isShown }
        activity.report("freeze ended")
    }

    /**
     * Whiteboard: the callee draws and takes the drawing back, then the user draws and clears.
     */
    private fun whiteboard(screen: Activity, other: EngineClient) {
        stage.tap(screen.findViewById(R.id.btn_whiteboard))
        stage.waitFor("the whiteboard at the other party") { coop(other) == 2 }
        val graffiti = screen.findViewById<GraffitiLayout>(R.id.ly_graffiti)
        stage.waitFor("the whiteboard") { graffiti.isShown }
        // The stroke runs at 0.3 of the height in BLUE.
        other.sync(other.current(), 300, stroke(other, BLUE, 0.3f))
        stage.waitFor("the other party's drawing") { stage.pixels(screen.window.decorView, BLUE) > 0 }
        activity.report("the other party's drawing on the whiteboard: ${stage.pixels(screen.window.decorView, BLUE)} blue pixels")
        stage.picture(screen, "whiteboard")
        other.erase(other.current())
        // The undo counts only once no BLUE pixel is left anywhere in the window.
        stage.waitFor("the other party's undo") { stage.pixels(screen.window.decorView, BLUE) == 0 }
        activity.report("the other party took the drawing back: gone from the whiteboard")
        stage.stroke(graffiti, 0.3f, 0.3f, 0.7f, 0.3f)
        // The user's stroke gives the delete button something to clear; message 307 reaching the
        // callee is the sign of the clear.
        stage.tap(graffiti.findViewById(R.id.btn_delete))
        stage.waitFor("the clear at the other party") { other.received.any { it.first == 307 } }
        activity.report("the whiteboard cleared from the screen, seen by the other party")
        stage.tap(graffiti.findViewById(R.id.btn_free_graffiti))
        stage.waitFor("the whiteboard to close") { coop(other) == 0 && !graffiti.isShown }
        activity.report("whiteboard closed")
    }

    /**
     * AR pointer: the user marks the callee's video, and the callee marks back at another spot.
     */
    private fun pointer(screen: Activity, other: EngineClient) {
        stage.tap(screen.findViewById<InCallView>(R.id.in_call_view).markButton!!)
        stage.waitFor("the marking at the other party") { coop(other) == 3 }
        val pointer = screen.findViewById<PointerLayout>(R.id.rl_pointer)
        stage.waitFor("the pointer layer") { pointer.isShown }
        // Touch at a quarter of the width, half the height of the pointer layer.
        stage.touch(pointer, 0.25f, 0.5f)
        stage.waitFor("the mark at the other party") { other.received.any { it.first == 305 } }
        // Message 305 parses as SyncMarkNotify; its beControlUserId tells whose video was marked.
        val mark = CSync.SyncMarkNotify.parseFrom(other.received.last { it.first == 305 }.second)
        activity.report("the other party got the mark at (${mark.posX}, ${mark.posY}) on ${mark.beControlUserId}'s video")
        stage.picture(screen, "mark")
        // The pixel at (0.75, 0.5) is sampled before the callee's mark, so any change there
        // counts, whatever colour the layer draws the mark in.
        val before = stage.pixel(pointer, 0.75f, 0.5f)
        // The callee marks its own video in GREEN at (0.75, 0.5), acting as both controller and
        // controlled user.
        other.sync(other.current(), 305, CSync.SyncMarkNotify.newBuilder().setPosX(0.75f).setPosY(0.5f).setColour(GREEN)
            .setBeControlUserId(other.userId).setControlUserId(other.userId).build().toByteArray())
        stage.waitFor("the other party's mark") { stage.pixel(pointer, 0.75f, 0.5f) != before }
        stage.picture(screen, "other-mark")
        activity.report("the other party's mark shown at (0.75, 0.5)")
        stage.tap(pointer.findViewById(R.id.btn_free_pointer))
        stage.waitFor("the marking to end") { coop(other) == 0 && !pointer.isShown }
        activity.report("marking ended")
    }

    /**
     * SLAM mark on the callee's video: a single touch at the centre, then the layer is closed.
     */
    private fun slam(screen: Activity, other: EngineClient) {
        stage.tap(screen.findViewById<InCallView>(R.id.in_call_view).slamButton!!)
        stage.waitFor("the SLAM marking at the other party") { coop(other) == 4 }
        val slam = screen.findViewById<SlamLayout>(R.id.rl_slam)
        stage.waitFor("the SLAM layer") { slam.isShown }
        stage.touch(slam, 0.5f, 0.5f)
        // Message 316 parses as SlamMarkNotify.
        stage.waitFor("the SLAM mark at the other party") { other.received.any { it.first == 316 } }
        val mark = CSync.SlamMarkNotify.parseFrom(other.received.last { it.first == 316 }.second)
        activity.report("the other party got the SLAM mark (type ${mark.type}) at (${mark.posX}, ${mark.posY}) on ${mark.beControlUserId}'s video")
        stage.picture(screen, "slam")
        stage.tap(slam.findViewById(R.id.btn_slam_close))
        stage.waitFor("the SLAM marking to end") { coop(other) == 0 && !slam.isShown }
        activity.report("SLAM marking ended")
    }

    /**
     * The other party marks the user's video with SLAM: the screen shows the SLAM scan guide, and
     * the other party's marks go to the media engine's SLAM tracking (nothing tracks here: no
     * camera frames, and the stand-in SLAM algorithm is unsupported).
     */
    private fun slamOnMe(screen: Activity, other: EngineClient) {
        // The user's own id, taken from the engine's account, is the target of the callee's SLAM
        // marking.
        val me = LeiaBoxEngine.getInstance().accountManager().userInfo.userID
        // The callee starts SLAM annotation aimed at the user; the screen opens the SLAM layer
        // with its scan guide.
        other.cooperate(other.current(), CooperationType.SlamAnnotation, true, me)
        val slam = screen.findViewById<SlamLayout>(R.id.rl_slam)
        stage.waitFor("the SLAM scan guide") { slam.isShown && slam.findViewById<View>(R.id.lay_guide).isShown }
        activity.report("the other party's SLAM marking on this video: the scan guide shows")
        stage.picture(screen, "slam-guide")
        // A mark at the centre with radius 0.1 on the user's video, sent as message 316; nothing
        // on screen is checked for it, only that the flow goes on.
        other.sync(other.current(), 316, CSync.SlamMarkNotify.newBuilder().setPosX(0.5f).setPosY(0.5f).setType(1).setAction(2)
            .setRadius(0.1f).setBeControlUserId(me).setControlUserId(other.userId).build().toByteArray())
        // The same call with false ends the annotation, so the final wait checks type 0 and a
        // hidden layer.
        other.cooperate(other.current(), CooperationType.SlamAnnotation, false, me)
        stage.waitFor("the other party's SLAM marking to end") { coop(other) == 0 && !slam.isShown }
        activity.report("the other party's SLAM marking ended")
    }

    /** The other party freezes a frame of its own: the frame shows on the screen, ready to draw on. */
    private fun otherFreezes(screen: Activity, other: EngineClient) {
        // The frame file is written in the callee's photo folder, and its path goes out with the
        // Freeze cooperation.
        val frame = java.io.File(other.dir("photo"), "frame.png")
        // A 64 by 36 frame filled with RED, so the red pixel count on screen proves it was drawn.
        frame.outputStream().use { Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).apply { eraseColor(RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The empty string leaves the target user blank for a freeze.
        other.cooperate(other.current(), CooperationType.Freeze, true, "", frame.path)
        val graffiti = screen.findViewById<GraffitiLayout>(R.id.ly_graffiti)
        // The RED count runs over the whole window, so the graffiti layer must be shown as well.
        stage.waitFor("the other party's frozen frame") { graffiti.isShown && stage.pixels(screen.window.decorView, RED) > 0 }
        activity.report("the other party's frozen frame shown: ${stage.pixels(screen.window.decorView, RED)} red pixels")
        stage.picture(screen, "other-freeze")
        // Ending the freeze passes empty strings for both target and path.
        other.cooperate(other.current(), CooperationType.Freeze, false, "", "")
        stage.waitFor("the other party's freeze to end") { coop(other) == 0 && !graffiti.isShown }
        activity.report("the other party's freeze ended")
    }

    /** A stroke of the other party's across the view at height [y]. */
    private fun stroke(other: EngineClient, colour: Int, y: Float) = CSync.DrawDataWebNotify.newBuilder().setControlUserId(other.userId)
        .setColour(colour).setWidth(6).addAllPosX(listOf(0.2f, 0.4f, 0.6f, 0.8f)).addAllPosY(listOf(y, y, y, y)).build().toByteArray()

    /**
     * Colour ints in Android's packed ARGB form, used both to draw in the callee's messages and to
     * count pixels on screen.
     */
    companion object {
        private const val GREEN = -16711936
        private const val BLUE = -16776961
        private const val RED = -65536
    }
}
