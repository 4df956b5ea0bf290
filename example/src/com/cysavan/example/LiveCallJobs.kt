package com.cysavan.example

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cysavan.hileiaps.manager.HiLeiPSKit
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.data.Caller
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.miriren.R
import com.cysavan.presentation.filebrowser.ui.FilePickerActivity
import com.cysavan.presentation.filebrowser.ui.FileReceiveActivity
import com.cysavan.presentation.ui.activity.CallingActivity
import com.cysavan.presentation.ui.activity.ImageDetailsActivity
import com.cysavan.presentation.ui.activity.MultiSelectContactActivity
import com.cysavan.presentation.ui.widget.call.InCallView
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.miriren.common.enginer.LeiaBoxEngine
import java.io.File
import org.robolectric.Shadows.shadowOf
import standin.engine.EngineClient

/**
 * The jobs inside a talking call, through the in-call screen: inviting a third user from the call's
 * detail page, and files sent to and received from the other party.
 */
class LiveCallJobs(private val stage: Stage) {
    private val activity = stage.activity
    private val screens = ScreenJobs(stage)

    /**
     * An outgoing call to [callee] ([name]), who answers through their own engine ([heard] gets what it
     * receives): the making-call screen, then the in-call screen, talking.
     */
    fun talking(callee: String, name: String = callee, heard: EngineClient.Listener? = null): Pair<CallingActivity, EngineClient> {
        dial(callee, name)
        stage.waitFor("the invitation", 20_000) { HiLeiPSKit.getState() == PSState.CallerConferenceWaitingMember }
        val other = stage.otherPartyAnswers(callee, MiriRenPS.conferenceId.toString(), heard)
        try {
            val screen = stage.showNext("in-call", 30_000) as CallingActivity
            stage.waitFor("talking", 30_000) { HiLeiPSKit.getState() == PSState.CallerConferenceTalking }
            activity.report("talking with ${members()}")
            stage.picture(screen, "talking")
            return screen to other
        } catch (e: Throwable) {
            other.close()
            throw e
        }
    }

    /** An outgoing call to [callee], whom the data file doesn't hold: no one answers; what the SDK does with the server's answer. */
    fun unknownCallee(callee: String) {
        dial(callee, callee)
        stage.waitFor("the call to end", 20_000) { HiLeiPSKit.getState() == PSState.MainRunning }
        stage.closeFinished()
        activity.report("call to $callee ended: state ${HiLeiPSKit.getState()}, conference ${stage.conference()}")
        stage.step("unknown-callee")
    }

    /** The services that start() asked for, then the host's call to [callee] ([name]): the making-call screen. */
    private fun dial(callee: String, name: String) {
        stage.runKeepService(); stage.runMessageService()
        stage.jobs.call(Caller(userID = callee, name = name))
        stage.showNext("making-call")
    }

    private fun members() = MiriRenPS.conferenceConfig.mTotalCallList.joinToString { it.memberName }

    /** A tap as a user makes it: the screen's buttons drop a second tap within 500 ms. */
    private fun tap(view: View) {
        val at = System.currentTimeMillis() + 600
        stage.waitFor("the next tap") { System.currentTimeMillis() >= at }
        view.performClick()
        stage.waitFor("the tap") { true }
    }

    /** The screen [call] asked for with a result, opened as the system does; [done] hands its result back. */
    private fun <T : Activity> forResult(call: Activity, type: Class<T>, done: (T) -> Unit) {
        val request = shadowOf(call).nextStartedActivityForResult
        val screen = screens.opened(type)
        done(screen)
        shadowOf(call).receiveResult(request.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    /**
     * In a call to [callee]: the members button opens the call's detail page, its invite button the invite
     * screen; [org]'s [name] ([member]) is picked and confirmed, the SDK adds them to the conference, where
     * their sniff finds the invitation; they enter and join the call's engine room, and the call has three.
     */
    fun inviteCall(callee: String, org: String, name: String, member: String) {
        val (call, other) = talking(callee)
        val third = invite(call, org, name, member)
        stage.jobs.endCall()
        other.close(); third.close()
    }

    /** In the talking [call]: [org]'s [name] ([member]) invited from the detail page; returns the new member's engine. */
    fun invite(call: CallingActivity, org: String, name: String, member: String): EngineClient {
        val id = MiriRenPS.conferenceId
        tap(call.findViewById(R.id.btn_members))
        tap(call.findViewById(R.id.btn_invite))
        forResult(call, MultiSelectContactActivity::class.java) { screens.pick(it, org, name) }
        stage.waitFor("the invitation of $member", 20_000) { stage.api.conferenceRoutes.conferences.single { it.id == id }.row(member)?.state == 0 }
        activity.report("conference $id members: " + stage.api.conferenceRoutes.conferences.single { it.id == id }.members.joinToString { "${it.memberID} ${it.memberName} state ${it.state}" })
        val third = stage.otherPartyJoins(member, id.toString()) {
            stage.waitFor("$member in the call's member list") { MiriRenPS.conferenceConfig.mTotalCallList.any { it.memberID == member && it.leiaID.isNotEmpty() } }
        }
        activity.report("$member's sniff found conference $id; $member joined its engine room")
        val session = { LeiaBoxEngine.getInstance().callManager().curCallSession.channelUserData.channelUserArrayList }
        stage.waitFor("three in the call", 30_000) { session().size == 3 && MiriRenPS.conferenceConfig.mTotalCallList.size == 3 }
        activity.report("talking with ${members()}; engine session: " + session().joinToString { "${it.userName} state ${it.sessionState}" })
        val avatars = { listOf(R.id.rv_avatar_active, R.id.rv_avatar).sumOf { call.findViewById<RecyclerView>(it).childCount } }
        stage.waitFor("three on the detail page") { avatars() == 3 }
        activity.report("detail page: with video or sound " + screens.texts(call.findViewById(R.id.rv_avatar_active)) + ", without " + screens.texts(call.findViewById(R.id.rv_avatar)))
        stage.picture(call, "invited")
        tap(call.findViewById(R.id.btn_gone))
        return third
    }

    /**
     * In a call to [callee]: [file] sent from the workbench's send button (the file picker), received by the
     * other party's engine; then the other party sends the picture [picture], which the workbench's receive
     * button lists and which opens in the image screen.
     */
    fun filesCall(callee: String, file: File, picture: File, note: File) {
        val (call, other) = talking(callee)
        files(call, other, callee, file, picture, note)
        stage.jobs.endCall()
        other.close()
    }

    /**
     * In the talking [call] with [callee] (their engine [other]): [file] sent to them; [picture] and [note] received
     * from them, the note handed to the device's text viewer, the picture opened in the image screen.
     */
    fun files(call: CallingActivity, other: EngineClient, callee: String, file: File, picture: File, note: File): ImageDetailsActivity {
        val workbench = { tap(call.findViewById<InCallView>(R.id.in_call_view).workbenchButton!!) }
        workbench()
        tap(call.findViewById(R.id.btn_sendFile))
        file.copyTo(File(Environment.getExternalStorageDirectory(), file.name), true)
        forResult(call, FilePickerActivity::class.java) { picker ->
            val rows = picker.findViewById<RecyclerView>(R.id.rc_view)
            stage.waitFor(file.name) { row(rows, file.name) != null }
            screens.step(picker, "picker")
            row(rows, file.name)!!.performClick()
        }
        val arrived = File("target/other-$callee/channel", file.name)
        stage.waitFor("the file at $callee", 20_000) { arrived.isFile && arrived.readBytes().contentEquals(file.readBytes()) }
        activity.report("sent ${file.name} (${file.length()} bytes), received by $callee")

        for (sent in listOf(note, picture)) {
            other.sendFile(other.current(), 2, sent.path)
            val received = File(LeiaBoxUtils.getSettingManager().channelDir, sent.name)
            stage.waitFor("${sent.name} from $callee", 20_000) { received.isFile && received.length() == sent.length() }
            activity.report("$callee sent ${sent.name}, received here (${received.length()} bytes)")
        }
        stage.picture(call, "file-received")
        workbench()
        tap(call.findViewById(R.id.btn_receiveFile))
        val list = screens.opened(FileReceiveActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.rc_view)
        stage.waitFor("the received files") { row(rows, picture.name) != null }
        activity.report("received files: " + screens.texts(rows).joinToString(" | "))
        screens.step(list, "received-files")
        // the device has a text viewer: the note is handed to it
        val viewer = ComponentName("com.example.viewer", "com.example.viewer.TextViewer")
        shadowOf(activity.packageManager).addActivityIfNotPresent(viewer)
        shadowOf(activity.packageManager).addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("text/plain") })
        row(rows, note.name)!!.performClick()
        val view = shadowOf(activity.application).nextStartedActivity
        activity.report("${note.name} handed to the viewer: ${view.action} ${view.type} ${view.data}")
        row(rows, picture.name)!!.performClick()
        val image = screens.opened(ImageDetailsActivity::class.java)
        activity.report("opened: " + image.findViewById<TextView>(R.id.tv_image_name).text)
        screens.step(image, "picture")
        return image
    }

    private fun row(list: RecyclerView, name: String) = (0 until list.childCount).map { list.getChildAt(it) }
        .firstOrNull { it.findViewById<TextView>(R.id.tv_name)?.text == name }

    companion object {
        /** A small picture, as a phone's camera roll holds one. */
        fun picture(name: String): File = File(System.getProperty("java.io.tmpdir"), name).apply {
            deleteOnExit()
            outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3F7FBF.toInt()) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
