package com.cysavan.presentation.ui.activity

import android.content.Intent
import android.view.View
import com.cysavan.example.ExampleApp
import com.cysavan.example.Stage
import com.cysavan.hileiaps.database.entity.MarkEntity
import com.cysavan.hileiaps.database.entity.RecordEntity
import com.cysavan.hileiaps.database.utils.RecordDataUtils
import com.cysavan.hileiaps.manager.HiLeiPSKit
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.service.KeepSDKService
import com.cysavan.miriren.R
import java.io.File
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.proto.Enums
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import androidx.recyclerview.widget.RecyclerView
import com.cysavan.presentation.ui.widget.dialog.EditChooseDialog
import com.cysavan.presentation.ui.widget.dialog.TextTagDialog
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowMediaCodec
import android.media.MediaFormat

/** The record list and the player against the stand-in server, signed in as alice. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
class RecordScreensTest {
    private val stage = Stage.open().apply { systemSetup() }

    @After
    fun release() {
        HiLeiPSKit.stop()
        stage.waitFor("the SDK to stop") { HiLeiPSKit.getState() <= PSState.MainStopped }
        HiLeiPSKit.unit()
        KeepSDKService.isServingRunning = false
    }

    private fun shows(view: View, text: String) = arrayListOf<View>().also {
        view.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT)
    }.any { it.isShown }

    @Test
    fun aSavedRecordingIsListedPlayedWithItsMarksAndUploadedToTheHistory() {
        stage.jobs.start("alice", "alice123")
        val file = File.createTempFile("VIDEO_", ".mp4").apply { deleteOnExit(); writeBytes(ByteArray(200_000) { it.toByte() }) }
        val record = RecordEntity(title = "Pump check", startTime = "2026-12-16 10:00:00", creater = "1001", createrName = "Alice")
        record.id = runBlocking { RecordDataUtils.createNewRecord(record) }!!
        RecordDataUtils.saveRecordFile(record, file.absolutePath)
        runBlocking { RecordDataUtils.insertMark(MarkEntity(markedRecordId = record.id, type = "vr-point", title = "Valve", clientTime = "10:00:03", tick = 3)) }

        val list = Robolectric.buildActivity(RecordListActivity::class.java).setup().get()
        stage.waitFor("the upload list") { shows(list.window.decorView, "Pump check") }

        val player = Robolectric.buildActivity(VideoPlayerActivity::class.java, Intent().putExtra("KEY_RECORD_ID", record.id)
            .putExtra("KEY_RECORD_NETWORK", false).putExtra("KEY_VIDEO_PATH", file.absolutePath)
            .putParcelableArrayListExtra("KEY_VIDEO_MARK_LIST", ArrayList(record.getMarkList()))).setup().get()
        stage.waitFor("the marks") { shows(player.window.decorView, "10:00:03") }
        player.findViewById<View>(R.id.tv_record_delete).performClick()
        stage.waitFor("the upload", 30_000) { stage.history("Pump check") && player.isFinishing }
        list.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.viewpager_record).currentItem = 1
        stage.waitFor("the history") { shows(list.window.decorView, "Pump check") && !RecordDataUtils.queryRecordList(0, 20).any { it.id == record.id } }
    }

    private fun <T : androidx.fragment.app.Fragment> RecordingActivity.dialog(type: Class<T>): T {
        stage.waitFor(type.simpleName) { supportFragmentManager.fragments.any { type.isInstance(it) && it.view != null } }
        return type.cast(supportFragmentManager.fragments.first { type.isInstance(it) })!!
    }

    @Test
    fun aRecordingTakesAMarkAndATextNote() {
        stage.jobs.start("alice", "alice123")
        HiLeiPSKit.configRecord("Inspection", arrayListOf("Pumps"), arrayListOf("Leak"))
        // what LibraryProviderImpl.initMiriRenProvider does (calls branch): the engine's root folder
        LeiaBoxEngine.getInstance().initialize(stage.activity.getExternalFilesDir(null)!!.absolutePath,
            Enums.DeviceType.ANDROIDOS, "robolectric", "15", "1.0")
        // the device's encoders: pass their input through
        listOf(MediaFormat.MIMETYPE_AUDIO_AAC, MediaFormat.MIMETYPE_VIDEO_AVC).forEach {
            ShadowMediaCodec.addEncoder(it, ShadowMediaCodec.CodecConfig(1 shl 16, 1 shl 16) { input, output -> output.put(input) })
        }
        ShadowStatFs.registerStats(stage.activity.getExternalFilesDir(null), 1 shl 20, 1 shl 19, 1 shl 19)  // 2 GB free
        val rec = Robolectric.buildActivity(RecordingActivity::class.java).setup().get()
        stage.waitFor("the camera") { rec.mRecordState == RecordingActivity.SETUP_STATE }
        rec.findViewById<View>(R.id.record_button).performClick()
        rec.dialog(EditChooseDialog::class.java).requireView().run {
            findViewById<android.widget.EditText>(R.id.et_choose_title).setText("Pump check")
            findViewById<View>(R.id.cl_category).performClick()
            stage.waitFor("the categories") { findViewById<RecyclerView>(R.id.rv_category).findViewHolderForAdapterPosition(0) != null }
            findViewById<RecyclerView>(R.id.rv_category).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            findViewById<View>(R.id.edit_dialog_confirm).performClick()
        }
        stage.waitFor("recording") { rec.mRecordState == RecordingActivity.RECORDING_STATE }
        rec.findViewById<View>(R.id.quick_mark_btn).performClick()
        rec.findViewById<View>(R.id.text_mark_btn).performClick()
        rec.dialog(TextTagDialog::class.java).requireView().run {
            findViewById<android.widget.EditText>(R.id.ev_choose_content).setText("Leak at valve")
            findViewById<View>(R.id.tag_dialog_confirm).performClick()
        }
        stage.waitFor("the marks") { RecordDataUtils.queryMarkListByRecordId(rec.inspectRecord!!.id).size == 2 }
        val record = RecordDataUtils.getRecordById(rec.inspectRecord!!.id)!!
        val marks = RecordDataUtils.queryMarkListByRecordId(record.id)
        assertEquals("Pump check / Pumps / 1001", "${record.title} / ${record.category} / ${record.creater}")
        assertEquals(listOf("vr-point", "vr-text:Leak at valve"), marks.map { if (it.type == "vr-text") "vr-text:${it.description}" else it.type })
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
