/*
 * Shows a camera preview under a ScanBoxView and decodes QR codes on one background thread.
 * startCamera opens the camera and starts the preview if the surface already exists; otherwise
 * surfaceCreated starts it later. onPreviewFrame hands at most one frame at a time to the decoder
 * and posts the outcome back to the main looper. A result is reported only after
 * startSpotAndShowRect, and scanning stops after the first hit, so that call is needed again
 * before each further scan. onDestroy stops the camera, drops the delegate and shuts the decoder
 * thread.
 */
package com.cysavan.hileiaps.scanner

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.hardware.Camera
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.LuminanceSource
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.io.File
import java.util.concurrent.Executors

/**
 * The camera's preview with a scan box; the frames in the box (or a picture file) are decoded as QR
 * codes by zxing and the text goes to the [Delegate] on the main thread.
 */
@Suppress("DEPRECATION")
class QRCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Called on the main thread. onScanQRCodeSuccess gets null only from decodeQRCode when nothing
     * was decoded; the preview path reports only found text.
     */
    interface Delegate {
        fun onScanQRCodeSuccess(result: String?)
        fun onCameraAmbientBrightnessChanged(isDark: Boolean)
        fun onScanQRCodeOpenCameraError()
    }

    /** The scan box drawn over the preview, with its tip below it. */
    class ScanBoxView(context: Context) : View(context) {
        /**
         * Each newline starts a further line, drawn 48px lower beneath the box.
         */
        var tipText: String = ""
            set(value) { field = value; invalidate() }
        val box = Rect()
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 4f; textSize = 36f }

        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            // The box is a centered square whose side is two thirds of the smaller side: a
            // 1080x1920 view gives side 720 and the box (180,600)-(900,1320).
            val side = minOf(w, h) * 2 / 3
            box.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2)
        }

        override fun onDraw(canvas: Canvas) {
            // One Paint serves both the outline and the text, so its color and style are set again
            // before each use.
            paint.color = Color.GREEN
            paint.style = Paint.Style.STROKE
            canvas.drawRect(box, paint)
            paint.color = Color.WHITE
            paint.style = Paint.Style.FILL
            // Line i has its baseline 48*(i+1) px below the box's bottom edge, starting at the
            // box's left edge.
            tipText.split('\n').forEachIndexed { i, line -> canvas.drawText(line, box.left.toFloat(), box.bottom + 48f * (i + 1), paint) }
        }
    }

    /**
     * Public so callers can set its tipText and visibility.
     */
    val scanBoxView = ScanBoxView(context)
    private val surface = SurfaceView(context)
    private val main = Handler(Looper.getMainLooper())
    /**
     * A single thread, so decodes never overlap and their results are posted in the order they
     * finish.
     */
    private val decoder = Executors.newSingleThreadExecutor()
    private var delegate: Delegate? = null
    private var camera: Camera? = null
    /**
     * True from startSpotAndShowRect until the first code is decoded from a preview frame.
     */
    private var spotting = false
    /**
     * Set when a frame is handed to the decoder and cleared in the posted main-thread block;
     * frames that arrive meanwhile are dropped.
     */
    private var decoding = false
    /**
     * The last brightness reported, null before the first frame, so the first decoded frame always
     * reports its brightness.
     */
    private var dark: Boolean? = null

    init {
        addView(surface, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(scanBoxView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        surface.holder.addCallback(this)
    }

    fun setDelegate(delegate: Delegate?) {
        this.delegate = delegate
    }

    fun startCamera() {
        // A second call keeps the camera that is already open.
        if (camera != null) return
        // A failure to open and a null camera both end in onScanQRCodeOpenCameraError.
        camera = runCatching { Camera.open() }.getOrNull()
        if (camera == null) {
            delegate?.onScanQRCodeOpenCameraError()
            return
        }
        // If the surface is not valid yet, surfaceCreated starts the preview later.
        if (surface.holder.surface?.isValid == true) startPreview()
    }

    fun stopCamera() {
        // The callback is cleared first so no frame is delivered while the camera is being
        // released.
        camera?.run { setPreviewCallback(null); stopPreview(); release() }
        camera = null
    }

    fun startSpotAndShowRect() {
        spotting = true
        scanBoxView.visibility = VISIBLE
    }

    fun onDestroy() {
        stopCamera()
        delegate = null
        // After shutdown the executor accepts no new work; tasks already queued still run, but
        // their posts find the delegate null.
        decoder.shutdown()
    }

    /** Decodes the QR code in the picture at [path]; the text (or null) goes to the delegate. */
    fun decodeQRCode(path: String) {
        decoder.execute {
            val text = runCatching {
                // A missing file throws and a non-image decodes to a null bitmap; both end as null
                // text.
                File(path).inputStream().use { BitmapFactory.decodeStream(it) }?.let { bitmap ->
                    val pixels = IntArray(bitmap.width * bitmap.height)
                    bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
                    decode(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))
                }
            }.getOrNull()
            // Posted whether or not decoding worked, so each call gives the delegate exactly one
            // callback.
            main.post { delegate?.onScanQRCodeSuccess(text) }
        }
    }

    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        // Frames are skipped while not scanning or while an earlier frame is still being decoded.
        if (!spotting || decoding) return
        val size = camera.parameters.previewSize
        decoding = true
        decoder.execute {
            // The whole preview frame is decoded, not only the area under the scan box.
            val source = PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
            // The first width*height bytes are averaged as brightness, and an average below 60 of
            // 255 counts as dark; a frame averaging 45 is dark. maxOf guards against dividing by
            // zero.
            val isDark = data.take(size.width * size.height).let { luma -> luma.sumOf { it.toInt() and 0xff } / maxOf(luma.size, 1) } < 60
            val text = decode(source)
            // Shared state changes only here on the main thread. decoding is cleared first, so the
            // next frame can be taken.
            main.post {
                decoding = false
                // The delegate hears about brightness only when it changes from the last report.
                if (isDark != dark) { dark = isDark; delegate?.onCameraAmbientBrightnessChanged(isDark) }
                if (text != null && spotting) { spotting = false; delegate?.onScanQRCodeSuccess(text) }
            }
        }
    }

    /**
     * A new reader is used per call, and any decode failure, including no code found, gives null.
     */
    private fun decode(source: LuminanceSource): String? =
        runCatching { QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text }.getOrNull()

    private fun startPreview() {
        camera?.run {
            // A preview that fails to start is reported through the same callback as a camera that
            // fails to open.
            runCatching {
                setPreviewDisplay(surface.holder)
                setPreviewCallback(this@QRCodeView)
                startPreview()
            }.onFailure { delegate?.onScanQRCodeOpenCameraError() }
        }
    }

    /**
     * Starts the preview when startCamera ran before the surface existed; startPreview does
     * nothing without a camera.
     */
    override fun surfaceCreated(holder: SurfaceHolder) = startPreview()
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Only the preview stops; the camera stays open, so a new surface restarts it through
        // surfaceCreated.
        camera?.stopPreview()
    }
}
