/*
 * Checks the scanner's album path. The navigator engine from the SDK config starts
 * ScannerActivity, and its album button starts EasyPhotosActivity for a result. The test then
 * hands back a photo the way that picker would. A blank JPEG must leave the scanner open after its
 * decode reports null. JPEG and PNG pictures of a generated QR code must reach the host's log as a
 * QRCodeResult and finish the scanner. Native graphics mode makes the bitmaps really drawn,
 * compressed and decoded. HiLeiPSKit.unit() runs after each test.
 */
package com.cysavan.presentation.scanner

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import com.cysavan.easyphotos.EasyPhotos
import com.cysavan.easyphotos.models.album.entity.Photo
import com.cysavan.easyphotos.ui.EasyPhotosActivity
import com.cysavan.example.ExampleApp
import com.cysavan.example.Stage
import com.cysavan.hileiaps.manager.HiLeiPSKit
import com.cysavan.miriren.R
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.io.File
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScannerActivityTest {
    private val stage = Stage.open().apply { systemSetup() }

    @After
    fun release() = HiLeiPSKit.unit()

    @Test
    fun aPictureWithoutACodeKeepsScanningAndACodeInAPictureFromTheAlbumGoesToTheHost() {
        val scanner = openScannerAlbum()
        val pick = shadowOf(scanner).nextStartedActivityForResult
        assertEquals(EasyPhotosActivity::class.java.name, pick.intent.component!!.className)
        // Answers the request captured in pick with RESULT_OK and a one-element RESULT_PHOTOS list
        // holding jpg's file URI and name.
        fun picked(jpg: File) = shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, arrayListOf(Photo(Uri.fromFile(jpg), jpg.name))))

        // A 64 by 64 bitmap with nothing drawn on it, so the decoder finds no code.
        picked(File.createTempFile("blank", ".jpg").apply {
            deleteOnExit(); outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, it) }
        })
        // A picture without a code only shows up as a null result logged under the MiriRenPS tag.
        stage.waitFor("the blank picture's answer") { ShadowLog.getLogsForTag("MiriRenPS").any { it.msg == "onScanQRCodeSuccess:null" } }
        // With no code found, the scanner stays open for another try.
        assertFalse(scanner.isFinishing)

        // The text encoded here must come back unchanged in the host's log.
        val bitmap = qrCode("miriren://join/300001")
        val jpg = File.createTempFile("qrcode", ".jpg").apply { deleteOnExit() }
        jpg.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        picked(jpg)
        // The decoded text reaches the host activity's log, and the scanner then finishes.
        stage.waitFor("the decoded text") { stage.activity.log.text.contains("QRCodeResult(result=miriren://join/300001)") }
        assertTrue(scanner.isFinishing)
    }

    @Test
    fun aCodeInAPngFromTheAlbumGoesToTheHostToo() {
        val scanner = openScannerAlbum()
        val bitmap = qrCode("miriren://join/300002")
        val png = File.createTempFile("qrcode", ".png").apply { deleteOnExit() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // No blank picture is given first, so the pending request is the album's and is answered
        // directly.
        shadowOf(scanner).receiveResult(shadowOf(scanner).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, arrayListOf(Photo(Uri.fromFile(png), png.name))))
        stage.waitFor("the PNG's decoded text") { stage.activity.log.text.contains("QRCodeResult(result=miriren://join/300002)") }
        assertTrue(scanner.isFinishing)
    }

    /** The scanner as the navigator opens it, its album button tapped. */
    private fun openScannerAlbum(): ScannerActivity {
        // Opens the scanner as the SDK's configured navigator does; navigatorEngine must have been
        // set, or !! throws.
        HiLeiPSKit.getSDKConfig().navigatorEngine!!.navigationToQRCode(stage.activity)
        // Skips any other started screens until it reaches the scanner's intent, and throws if the
        // scanner was never started.
        val started = generateSequence { shadowOf(stage.activity.application).nextStartedActivity }.first { it.component?.className == ScannerActivity::class.java.name }
        val scanner = Robolectric.buildActivity(ScannerActivity::class.java, started).setup().get()
        scanner.findViewById<View>(R.id.scanner_album).performClick()
        return scanner
    }

    /**
     * Draws the QR matrix for text one pixel per cell, 240 by 240. Set cells are black and all
     * others white, so the margin the writer adds stays white.
     */
    private fun qrCode(text: String): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        val bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)
        for (x in 0 until 240) for (y in 0 until 240) bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        return bitmap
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
