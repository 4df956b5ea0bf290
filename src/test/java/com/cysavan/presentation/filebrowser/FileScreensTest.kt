/*
 * Drives the file screens that the Navigator opens from a call. One is the received-files list,
 * whose tap on a picture opens ImageDetailsActivity. The other is the file picker, whose tap on a
 * file returns that file's path as the screen's result. Each test writes real files first, asks
 * the Navigator to start the screen, builds that screen from the intent the application recorded,
 * and taps rows by their shown name. HiLeiPSKit.unit() runs after each test, and the servers run
 * once for the class.
 */
package com.cysavan.presentation.filebrowser

import android.app.Activity
import android.graphics.Bitmap
import android.os.Environment
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cysavan.example.ExampleApp
import com.cysavan.example.Stage
import com.cysavan.miriren.R
import com.cysavan.presentation.filebrowser.ui.FilePickerActivity
import com.cysavan.presentation.filebrowser.ui.FileReceiveActivity
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.activity.ImageDetailsActivity
import com.cysavan.publiclib.utils.LeiaBoxUtils
import java.io.File
import com.cysavan.hileiaps.manager.HiLeiPSKit
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The file screens as the in-call screen opens them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
class FileScreensTest {
    private val stage = Stage.open().apply { systemSetup() }

    @After
    fun release() = HiLeiPSKit.unit()

    /**
     * Drains the application's started intents until one names type, then creates, starts and
     * resumes that screen from it. Intents for other screens before it are dropped; if none
     * matches, the sequence ends at null and first throws.
     */
    private fun <T : Activity> opened(type: Class<T>): T {
        val started = generateSequence { shadowOf(stage.activity.application).nextStartedActivity }.first { it.component?.className == type.name }
        return Robolectric.buildActivity(type, started).setup().get()
    }

    /**
     * Waits until a laid-out row's tv_name equals name, then clicks that row. Only rows the
     * RecyclerView currently has as children are searched, so a row scrolled out of view is never
     * found.
     */
    private fun RecyclerView.tap(name: String) {
        stage.waitFor(name) { (0 until childCount).any { getChildAt(it).findViewById<android.widget.TextView>(R.id.tv_name).text == name } }
        (0 until childCount).map { getChildAt(it) }.first { it.findViewById<android.widget.TextView>(R.id.tv_name).text == name }.performClick()
    }

    @Test
    fun aReceivedPictureIsListedAndOpens() {
        // channelDir, as the setting manager gives it, is the folder this test fills for the
        // receive screen; mkdirs creates it if it is missing.
        val dir = File(LeiaBoxUtils.getSettingManager().channelDir).apply { mkdirs() }
        // An 8 by 8 PNG, so its row leads to the image screen; notes.txt beside it is a second row
        // that is not a picture.
        File(dir, "valve.png").outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        File(dir, "notes.txt").writeText("torque 40 Nm")
        Navigator.navigateCallToFileReceive(stage.activity)
        val received = opened(FileReceiveActivity::class.java)
        val list = received.findViewById<RecyclerView>(R.id.rc_view)
        list.tap("valve.png")
        val image = opened(ImageDetailsActivity::class.java)
        assertEquals("valve.png", image.findViewById<android.widget.TextView>(R.id.tv_image_name).text.toString())
    }

    @Test
    fun thePickerBrowsesFoldersAndReturnsTheTappedFile() {
        // Placed one folder deep, so the picker must open docs before report.txt is listed.
        val file = File(Environment.getExternalStorageDirectory(), "docs/report.txt").apply { parentFile!!.mkdirs(); writeText("report") }
        Navigator.navigateToFilePicker(stage.activity)
        val picker = opened(FilePickerActivity::class.java)
        val list = picker.findViewById<RecyclerView>(R.id.rc_view)
        list.tap("docs")
        list.tap("report.txt")
        // A tap on a file finishes the picker with RESULT_OK, carrying the file's absolute path in
        // the path extra.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals(file.absolutePath, shadowOf(picker).resultIntent.getStringExtra("path"))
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
