/*
 * Drives the recording screen, the record list and the video player as alice. The servers are
 * started once for the class. recording() gives the device AAC and AVC encoders that copy input to
 * output and reports free space on it. It then opens RecordingActivity and waits for its setup
 * state. One test records through the screen's dialogs, takes two marks, saves the recording and
 * waits for its upload. The other writes a record, its file and a mark straight through
 * RecordDataUtils, then plays and deletes the record from the list. After each test the static
 * plugin's cameras are closed and unregistered.
 */
package com.cysavan.presentation.ui.activity

import android.app.Activity
import android.media.MediaFormat
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.cysavan.example.ExampleApp
import com.cysavan.example.Stage
import com.cysavan.hileiaps.database.entity.MarkEntity
import com.cysavan.hileiaps.database.entity.RecordEntity
import com.cysavan.hileiaps.database.utils.RecordDataUtils
import com.cysavan.hileiaps.manager.HiLeiPSKit
import com.cysavan.mediaengine.engines.CameraPlugin
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.widget.PlayVideoView
import com.cysavan.presentation.ui.widget.dialog.EditChooseDialog
import com.cysavan.presentation.ui.widget.dialog.SaveRecordDialog
import com.cysavan.presentation.ui.widget.dialog.TextTagDialog
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowStatFs

/** The recording screen, the record list and the player as the SDK opens them, signed in as alice. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
class RecordScreensTest {
    private val stage = Stage.open().apply { systemSetup() }

    @After
    fun release() {
        stage.release()
        // the recording screen's cameras stay registered in the (static) plugin: the next test's are its own
        CameraPlugin.getInstance().cameraList.toList().forEach { it.closeCamera(); CameraPlugin.getInstance().unRegisterCamera(it) }
    }

    /** The screen the SDK asked the system to open last, as the system opens it. */
    private fun <T : Activity> opened(type: Class<T>): T {
        // Takes the first started intent for type, dropping earlier ones for other screens, and
        // creates, starts and resumes that screen.
        val started = generateSequence { shadowOf(stage.activity.application).nextStartedActivity }.first { it.component?.className == type.name }
        return Robolectric.buildActivity(type, started).setup().get()
    }

    /**
     * True if any view under view whose text contains text, ignoring case, is shown.
     */
    private fun shows(view: View, text: String) = arrayListOf<View>().also {
        view.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT)
    }.any { it.isShown }

    /**
     * The dialogs here are fragments in the recording screen's fragment manager. This waits until
     * one of type is attached with its view created, then returns that view.
     */
    private fun <T : Fragment> RecordingActivity.dialog(type: Class<T>): View {
        stage.waitFor(type.simpleName) { supportFragmentManager.fragments.any { type.isInstance(it) && it.view != null } }
        return supportFragmentManager.fragments.first { type.isInstance(it) }.requireView()
    }

    /** Signs in and opens the recording screen as the host does, on a device with encoders and free space. */
    private fun recording(): RecordingActivity {
        stage.jobs.start("alice", "alice123")
        // The single category given here, Pumps, is the one the first test's tap on the first
        // category row must store on the record.
        HiLeiPSKit.configRecord("Inspection", arrayListOf("Pumps"), arrayListOf("Leak"))
        listOf(MediaFormat.MIMETYPE_AUDIO_AAC, MediaFormat.MIMETYPE_VIDEO_AVC).forEach {
            // Every encoder copies its input buffer straight to its output; 1 shl 16 sets both
            // buffer sizes to 65536 bytes.
            ShadowMediaCodec.addEncoder(it, ShadowMediaCodec.CodecConfig(1 shl 16, 1 shl 16) { input, output -> output.put(input) })
        }
        ShadowStatFs.registerStats(stage.activity.getExternalFilesDir(null), 1 shl 20, 1 shl 19, 1 shl 19)  // 2 GB free
        HiLeiPSKit.openRecordActivity(stage.activity)
        val rec = opened(RecordingActivity::class.java)
        // Returned only once the screen reports SETUP_STATE.
        stage.waitFor("the camera") { rec.mRecordState == RecordingActivity.SETUP_STATE }
        return rec
    }

    /** Marks taken while recording; the record button's save dialog stops the encoders, saves the file and uploads it. */
    @Test
    fun aRecordingTakesAMarkAndATextNoteAndIsSavedAndUploaded() {
        val rec = recording()
        // The first press does not record at once: it opens EditChooseDialog, and recording starts
        // on its confirm.
        rec.findViewById<View>(R.id.record_button).performClick()
        rec.dialog(EditChooseDialog::class.java).run {
            findViewById<EditText>(R.id.et_choose_title).setText("Pump check")
            findViewById<View>(R.id.cl_category).performClick()
            val categories = findViewById<RecyclerView>(R.id.rv_category)
            stage.waitFor("the categories") { categories.findViewHolderForAdapterPosition(0) != null }
            // The first category row, whose value must end up as the record's category, Pumps.
            categories.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            findViewById<View>(R.id.edit_dialog_confirm).performClick()
        }
        stage.waitFor("recording") { rec.mRecordState == RecordingActivity.RECORDING_STATE }
        // Two marks are taken: a quick point mark, then a text mark through TextTagDialog.
        rec.findViewById<View>(R.id.quick_mark_btn).performClick()
        rec.findViewById<View>(R.id.text_mark_btn).performClick()
        rec.dialog(TextTagDialog::class.java).run {
            findViewById<EditText>(R.id.ev_choose_content).setText("Leak at valve")
            findViewById<View>(R.id.tag_dialog_confirm).performClick()
        }
        // Polled until both marks are stored under this record's id.
        stage.waitFor("the marks") { RecordDataUtils.queryMarkListByRecordId(rec.inspectRecord!!.id).size == 2 }
        val record = RecordDataUtils.getRecordById(rec.inspectRecord!!.id)!!
        val marks = RecordDataUtils.queryMarkListByRecordId(record.id)
        assertEquals("Pump check / Pumps / 1001", "${record.title} / ${record.category} / ${record.creater}")
        // Text marks are compared with their description, so the typed note is checked too.
        assertEquals(listOf("vr-point", "vr-text:Leak at valve"), marks.map { if (it.type == "vr-text") "vr-text:${it.description}" else it.type })

        // A second press, while recording, opens SaveRecordDialog; its confirm must bring the
        // screen back to SETUP_STATE.
        rec.findViewById<View>(R.id.record_button).performClick()
        rec.dialog(SaveRecordDialog::class.java).findViewById<View>(R.id.save_dialog_confirm).performClick()
        stage.waitFor("the saved recording", 30_000) { rec.mRecordState == RecordingActivity.SETUP_STATE }
        val saved = RecordDataUtils.getRecordById(record.id)!!
        val file = File(saved.localVideoFilePath)
        // Checks the VIDEO_ name prefix, that the file exists, and that a nonzero size was
        // recorded for it.
        assertTrue("${file.name} ${saved.totalBytes}", file.name.startsWith("VIDEO_") && file.isFile && saved.totalBytes > 0)
        assertTrue("duration ${saved.duration}", saved.duration < 60)  // seconds of a short recording
        stage.waitFor("the upload", 30_000) { stage.api.recordRoutes.files.any { it.name == file.name } }
        // The uploaded size must equal the size recorded locally.
        assertEquals(saved.totalBytes, stage.api.recordRoutes.files.single { it.name == file.name }.size)
    }

    @Test
    fun aSavedRecordingIsListedPlayedWithItsMarksAndUploadedToTheHistory() {
        val rec = recording()
        // 200000 bytes in a pattern that repeats every 256 bytes, named like a saved recording.
        val file = File.createTempFile("VIDEO_", ".mp4").apply { deleteOnExit(); writeBytes(ByteArray(200_000) { it.toByte() }) }
        val record = RecordEntity(title = "Pump check", startTime = "2026-12-16 10:00:00", creater = "1001", createrName = "Alice")
        // createNewRecord returns the new row's id; the entity then carries it for the file and
        // the mark.
        record.id = runBlocking { RecordDataUtils.createNewRecord(record) }!!
        RecordDataUtils.saveRecordFile(record, file.absolutePath)
        // One point mark at tick 3, which the player lists by its clientTime.
        runBlocking { RecordDataUtils.insertMark(MarkEntity(markedRecordId = record.id, type = "vr-point", title = "Valve", clientTime = "10:00:03", tick = 3)) }

        rec.findViewById<View>(R.id.img_history).performClick()
        val list = opened(RecordListActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.rv_record_upload)
        stage.waitFor("the upload list") { shows(list.window.decorView, "Pump check") && rows.findViewHolderForAdapterPosition(0) != null }
        // Called on the file before the row's tap opens the player on it.
        stage.decodable(file)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val player = opened(VideoPlayerActivity::class.java)
        val video = player.findViewById<PlayVideoView>(R.id.simple_videoView)
        stage.waitFor("the marks and the playback") { shows(player.window.decorView, "10:00:03") && video.isPlaying }
        // the mark's tap seeks to its tick (3 s)
        player.findViewById<RecyclerView>(R.id.rv_marks).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The condition holds at once; the position is read only after this call returns.
        stage.waitFor("the seek") { true }
        // Tick 3 times 1000: the player's position is in milliseconds.
        assertEquals(3000, video.position)
        // Delete must upload the record to the server's history and finish the player.
        player.findViewById<View>(R.id.tv_record_delete).performClick()
        stage.waitFor("the upload", 30_000) { stage.history("Pump check") && player.isFinishing }
        // Page 1 of the pager is where the history shows the record, and the local list must no
        // longer hold its id.
        list.findViewById<ViewPager2>(R.id.viewpager_record).currentItem = 1
        stage.waitFor("the history") { shows(list.window.decorView, "Pump check") && RecordDataUtils.queryRecordList(0, 20).none { it.id == record.id } }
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
