/*
 * Records a rendered camera stream to a file while the same frames are drawn as a preview. start
 * creates a LocalThread renderer, which takes frames from inputVideoFrame or inputVideoFrameGLES
 * and calls back into render. render sends each texture to the video encoder while recording is
 * active and not paused, then passes it to the base class. updateSource sets the inherited
 * projectM orientation matrix and the preview size, and startRecord sizes the encoder from that
 * preview size. For this reason, quality and source should be set before recording starts.
 */
package com.cysavan.presentation.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.opengl.EGLContext
import android.opengl.Matrix

import com.miriren.common.utils.XLog
import com.cysavan.mediaengine.api.AbstractLocalRenderer
import com.cysavan.mediaengine.api.AbstractVideoSurfaceCallback
import com.cysavan.mediaengine.api.IMediaEngine
import com.cysavan.mediaengine.encoder.MediaAudioEncoder
import com.cysavan.mediaengine.encoder.MediaEncoder
import com.cysavan.mediaengine.encoder.MediaMuxerWrapper
import com.cysavan.mediaengine.encoder.MediaVideoEncoder
import com.cysavan.mediaengine.gles.core.EglBase
import com.cysavan.mediaengine.vslam.SlamInfo
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.image.BitmapUtils

class RecordSurfaceCallback(path: String) : AbstractVideoSurfaceCallback() {

    private val TAG = "RecordSurfaceCallback"

    /**
     * Null until start and again after stop. While it is null, frame input and takePicture do
     * nothing.
     */
    private var videoThread: LocalThread? = null
    private var gamePath: String
    private var mediaMuxerWrapper: MediaMuxerWrapper? = null
    private var videoEncoder: MediaVideoEncoder? = null
    private var audioEncoder: MediaAudioEncoder? = null

    private var sourceType = SourceType.PORTRAIT_BACK_CAMERA
    /**
     * Default output size. start replaces it only for quality levels 1 and 2.
     */
    private var videoWidth = 1280
    private var videoHeight = 720

    /**
     * Entry order matters because updateSource compares ordinals. PORTRAIT_EXTERNAL_CAMERA is
     * declared after LANDSCAPE_BACK_CAMERA, so it gets landscape preview dimensions, and
     * reordering the entries moves that split.
     */
    enum class SourceType {
        PORTRAIT_BACK_CAMERA,
        PORTRAIT_FRONT_CAMERA,
        LANDSCAPE_BACK_CAMERA,
        PORTRAIT_EXTERNAL_CAMERA,

        LANDSCAPE_FRONT_CAMERA,
        LANDSCAPE_EXTERNAL_CAMERA
    }

    init {
        gamePath = path
        // Applies the same 270° z rotation that updateSource uses for the default
        // PORTRAIT_BACK_CAMERA. Preview size is not set here.
        Matrix.setIdentityM(projectM, 0)
        Matrix.rotateM(projectM, 0, 270f, 0f, 0f, 1f)
    }

    fun updateSource(type: SourceType) {
        XLog.i(TAG, "updateSource: $type")
        sourceType = type
        // The matrix is reset first, so rotations from the previous source do not build up.
        Matrix.setIdentityM(projectM, 0)
        when (type) {
            SourceType.PORTRAIT_BACK_CAMERA -> {
                Matrix.rotateM(projectM, 0, 270f, 0f, 0f, 1f)
            }
            SourceType.PORTRAIT_FRONT_CAMERA -> {
                Matrix.rotateM(projectM, 0, 90f, 0f, 0f, 1f)
                Matrix.rotateM(projectM, 0, 180f, 1f, 0f, 0f)
            }
            SourceType.PORTRAIT_EXTERNAL_CAMERA -> {
            }
            SourceType.LANDSCAPE_FRONT_CAMERA -> {
                Matrix.rotateM(projectM, 0, 180f, 0f, 1f, 0f)
            }
            SourceType.LANDSCAPE_BACK_CAMERA,
            SourceType.LANDSCAPE_EXTERNAL_CAMERA -> {
            }
        }
        // Every type from LANDSCAPE_BACK_CAMERA on is treated as landscape
        if (type >= SourceType.LANDSCAPE_BACK_CAMERA) {
            // Sizes are read at call time. With 1280x720, a landscape source gets a 1280x720
            // preview and a portrait source gets 720x1280. A later start(2) leaves the preview
            // size unchanged until updateSource runs again.
            previewWidth = videoWidth
            previewHeight = videoHeight
        } else {
            previewWidth = videoHeight
            previewHeight = videoWidth
        }
    }

    fun start(qualityLevel: Int) {
        XLog.i(TAG, "start")
        when (qualityLevel) {
            1 -> {
                videoWidth = 1280
                videoHeight = 720
            }
            2 -> {
                videoWidth = 1920
                videoHeight = 1080
            }
        }
        // The renderer is created only once. A repeated call still changes the size fields but
        // keeps the existing thread and its quality level.
        if (videoThread == null) {
            videoThread =
                LocalThread(LeiaBoxUtils.getContext(), gamePath, qualityLevel)
            videoThread?.setInterval(0)
            videoThread?.start()
            videoThread?.startRenderer()
        }
    }

    private var isRecording = false
    private var isPausing = false

    fun startRecord(path: String, listener: MediaEncoder.MediaEncoderListener) {
        XLog.i(TAG, "startRecord path: $path $previewWidth $previewHeight")

        // A second call while already recording keeps the current muxer and encoders.
        if (isRecording) return
        mediaMuxerWrapper = MediaMuxerWrapper(path)
        // The encoder size is fixed at this point. Both encoders are built on the muxer before it
        // is prepared and started.
        videoEncoder =
            MediaVideoEncoder(mediaMuxerWrapper, listener, previewWidth, previewHeight)
        audioEncoder =
            MediaAudioEncoder(mediaMuxerWrapper, listener)

        mediaMuxerWrapper?.let {
            it.prepare()
            it.startRecording()
        }
        XLog.i(TAG, "startRecording")
        isRecording = true
        isPausing = false
    }

    fun stopRecord() {
        XLog.i(TAG, "stopRecord")
        // The muxer and encoders stay referenced after this call. render stops feeding the
        // encoder, and the next startRecord replaces them.
        if (mediaMuxerWrapper != null) {
            mediaMuxerWrapper?.stopRecording()
        }
        isRecording = false
    }

    fun suspendRecord() {
        XLog.i(TAG, "suspendRecord")
        // While paused, render skips the encoder but the preview keeps drawing.
        isPausing = true
        mediaMuxerWrapper?.pauseRecording()
    }

    fun continueRecord() {
        XLog.i(TAG, "continueRecord")
        isPausing = false
        mediaMuxerWrapper?.resumeRecording()
    }

    fun isRecording(): Boolean {
        return isRecording
    }

    fun stop() {
        XLog.i(TAG, "stop")
        if (videoThread != null) {
            videoThread?.stopRenderer()
            videoThread?.interrupt()
            videoThread = null
        }
    }

    override fun render(textureId: Int, eglCore: EglBase) {
        // Called on the renderer thread through LocalThread.drawToPreview. The encoder draws with
        // projectM before the base class draws the preview.
        if (isRecording && !isPausing) {
            videoEncoder?.drawVideo(textureId, projectM, eglCore)
        }
        super.render(textureId, eglCore)
    }

    fun takePicture(callback: IMediaEngine.TakePicture) {
        XLog.i(TAG, "takePicture sourceType: $sourceType")
        if (videoThread != null) {
            // The callback runs from the renderer's picture lambda. If no thread has been started,
            // the callback is never called.
            videoThread?.takePicture {
                var bitmap = it
                // Portrait back and portrait front pictures are rotated by 90°, and the front
                // cases set the first flag. External and landscape back pictures pass through
                // unchanged.
                when (sourceType) {
                    SourceType.PORTRAIT_BACK_CAMERA -> {
                        bitmap = BitmapUtils.convertBitmap(it, 90f, false, false)
                    }
                    SourceType.PORTRAIT_FRONT_CAMERA -> {
                        bitmap = BitmapUtils.convertBitmap(it, 90f, true, false)
                    }
                    SourceType.PORTRAIT_EXTERNAL_CAMERA -> {
                    }
                    SourceType.LANDSCAPE_FRONT_CAMERA -> {
                        bitmap = BitmapUtils.convertBitmap(it, 0f, true, false)
                    }
                    SourceType.LANDSCAPE_BACK_CAMERA,
                    SourceType.LANDSCAPE_EXTERNAL_CAMERA -> {
                    }
                }
                callback.onTakePicture(bitmap)
            }
        }
    }

    fun inputVideoFrame(
        data: ByteArray,
        len: Int,
        width: Int,
        height: Int,
        fmt: Int,
        mirror: Int,
        timestamp: Long,
        slamInfo: SlamInfo
    ) {
        if (videoThread != null) {
            videoThread?.inputVideoFrame(
                data,
                len,
                width,
                height,
                fmt,
                mirror,
                timestamp,
                slamInfo
            )
        }
    }

    fun inputVideoFrameGLES(
        surfaceTexture: SurfaceTexture?,
        texture: Int,
        matrix: FloatArray?,
        width: Int,
        height: Int,
        fmt: Int,
        mirror: Int,
        timestamp: Long
    ) {
        if (videoThread != null) {
            videoThread?.inputVideoFrameGLES(
                surfaceTexture,
                texture,
                matrix,
                width,
                height,
                fmt,
                mirror,
                timestamp
            )
        }
    }

    /**
     * An inner class, so its overrides can call the outer render and the inherited drawBitmap.
     */
    inner class LocalThread(
        context: Context,
        gamePath: String,
        qualityLevel: Int
    ) : AbstractLocalRenderer(context, gamePath, qualityLevel) {
        override fun consumeTextureFrame(
            textureId: Int, eglContext: EGLContext?, width: Int, height: Int, time: Long
        ) {
            // Texture frames are not processed here
        }

        override fun drawToPreview(textureId: Int, elgCore: EglBase) {
            this@RecordSurfaceCallback.render(textureId, elgCore)
        }

        override fun drawDefaultPreview(bitmap: Bitmap?) {
            this@RecordSurfaceCallback.drawBitmap(bitmap)
        }
    }
}
