/*
 * Checks that QRCodeView decodes an image file and passes the result to its delegate. A QR code
 * drawn with ZXing into a PNG should yield its text, and a blank PNG should yield null. Native
 * graphics mode gives real Bitmap pixels and PNG encoding, and the test pumps the main looper
 * until both answers arrive.
 */
package com.cysavan.hileiaps.scanner

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QRCodeViewTest {
    @Test
    fun aPictureOfACodeIsDecodedForTheDelegate() {
        // The matrix is 240 by 240, the same size as the bitmap, so each matrix cell becomes one
        // pixel; matrix[x, y] is indexed by column, then row.
        val matrix = QRCodeWriter().encode("miriren://join/300001", BarcodeFormat.QR_CODE, 240, 240)
        val bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)
        // Set cells become black pixels and unset cells white, which gives the decoder a
        // full-contrast image.
        for (x in 0 until 240) for (y in 0 until 240) bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        // deleteOnExit removes the file only when the JVM ends, not when this test finishes.
        val file = File.createTempFile("qrcode", ".png").apply { deleteOnExit() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        // Results are kept in arrival order, and the final assertion depends on that order: the
        // code first, then null for the blank image.
        val results = mutableListOf<String?>()
        val view = QRCodeView(RuntimeEnvironment.getApplication())
        view.setDelegate(object : QRCodeView.Delegate {
            override fun onScanQRCodeSuccess(result: String?) { results.add(result) }
            override fun onCameraAmbientBrightnessChanged(isDark: Boolean) = Unit
            override fun onScanQRCodeOpenCameraError() = Unit
        })
        view.decodeQRCode(file.absolutePath)
        // A new 64x64 ARGB_8888 bitmap is fully transparent and holds no code, so this decode
        // should report null.
        view.decodeQRCode(File.createTempFile("blank", ".png").apply {
            deleteOnExit(); outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }.absolutePath)
        // The delegate may be called later through the main looper, so the loop idles the looper
        // every 20 ms until two results arrive or 10 seconds pass.
        val end = System.currentTimeMillis() + 10_000
        while (results.size < 2 && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        // On a timeout the list is shorter than two, so the failure shows up here and not in the
        // loop.
        assertEquals(listOf("miriren://join/300001", null), results)
    }
}
