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
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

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

    companion object {
        @JvmStatic
        @BeforeClass
        fun servers() = Stage.startServers()

        @JvmStatic
        @AfterClass
        fun stopServers() = Stage.stopServers()
    }
}
