/*
 * Exercises the MediaEngineHolder singleton, which joins an RTC channel, drives cameras registered
 * with CameraPlugin and hands preview frames to callbacks, overlays, snapshots and SLAM.
 * Robolectric's ShadowCamera supplies the camera hardware. The ShadowBriteRelEngine and
 * ShadowNativeInterface shadows record what reached the RTC and rendering layers. Most tests first
 * call enterRoom, then openBackCamera. The holder and the plugin live for the whole process, so
 * tearDown clears the overlay and the frame callback, destroys the holder and unregisters every
 * camera to give the next test a clean start.
 */
package com.cysavan.mediaengine

import android.graphics.Bitmap
import android.hardware.Camera
import android.os.Looper
import com.cysavan.mediaengine.api.IMediaEngine
import com.cysavan.mediaengine.engines.CameraPlugin
import com.cysavan.mediaengine.engines.NativeCameraEngine
import com.cysavan.mediaengine.entity.ExtImageInfo
import com.cysavan.mediaengine.entity.NetworkLost
import com.cysavan.mediaengine.entity.NetworkQuality
import com.cysavan.mediaengine.leiartcimpl.BriteRelLocalRenderView
import com.cysavan.mediaengine.vslam.SlamInfo
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.proto.Enums
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import standin.rtc.ShadowBriteRelEngine
import standin.rtc.ShadowNativeInterface
import java.io.File
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
class MediaEngineHolderTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is the shared instance, so anything one test leaves on it carries into the next test
     * unless tearDown removes it.
     */
    private val holder = MediaEngineHolder.getInstance()
    /**
     * Counts onJoinChannelSuccess calls; a single enterRoom must bring it to exactly 1.
     */
    private var joined = 0

    private val statusListener = object : IMediaEngine.ChannelStatusListener {
        override fun onJoinChannelSuccess() {
            joined++
        }

        override fun onNetworkQuality(quality: NetworkQuality) {}

        override fun onRtcStats(networkLost: NetworkLost?) {}
    }

    @Before
    fun setUp() {
        LeiaBoxUtils.init(app)
        // The listener is registered before any test joins, so the join callback is counted.
        holder.setChannelListener(statusListener, null)
    }

    @After
    fun tearDown() {
        holder.clearExtImage()
        // Passing null removes any frame callback a test installed, so the next test's camera
        // frames reach no stale lambda.
        holder.frameCameraData(null)
        holder.destroy()
        // toList takes a copy first, so unregistering does not walk the same list it may change.
        CameraPlugin.getInstance().cameraList.toList().forEach { CameraPlugin.getInstance().unRegisterCamera(it) }
    }

    private fun enterRoom() {
        // The user id is passed as the string "1001", and the join test checks that the RTC engine
        // received the Int 1001 with channel "room-7".
        holder.enterChannel("1001", "room-7", 1, false, app.filesDir.absolutePath)
        // Runs whatever the join posted to the main looper, so joined is updated before a test
        // reads it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Set by openBackCamera and read for the preview size; tests that never open the camera must
     * not touch it.
     */
    private lateinit var back: NativeCameraEngine

    /** The phone's back camera, opened through the holder; returns the Camera it drives. */
    private fun openBackCamera(): Camera {
        // Camera 0 is declared back-facing with orientation 90 before the engine is built. No
        // camera 1 is declared, so a front-camera open fails until a test adds one.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply {
            facing = Camera.CameraInfo.CAMERA_FACING_BACK
            orientation = 90
        })
        // false builds the back-facing engine; the reverse test builds the front one with true.
        back = NativeCameraEngine(app, false)
        CameraPlugin.getInstance().registerCamera(back)
        // An error code of 0 means the open worked; the reverse test shows a positive code when it
        // fails.
        holder.openCamera(1)
        assertEquals(0, holder.cameraErrorCode)
        assertTrue(back.inUse())
        // mCamera is private, so reflection reads it to feed preview frames through the shadow
        // camera.
        return NativeCameraEngine::class.java.getDeclaredField("mCamera")
            .apply { isAccessible = true }.get(back) as Camera
    }

    /**
     * Sends the frame until condition holds. The renderer draws a frame only when it is waiting
     * for one, and at most one each 50 ms, so one frame alone may be skipped.
     */
    private fun sendFramesUntil(camera: Camera, frame: ByteArray, what: String, condition: () -> Boolean) {
        // The budget is 5 seconds. Each pass sleeps 60 ms, more than the renderer's 50 ms gap, so
        // the next frame falls in a new drawing window.
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            // check throws IllegalStateException, naming what was awaited, once the deadline
            // passes.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(camera).invokePreviewCallback(frame)
            Thread.sleep(60)
        }
    }

    @Test
    fun enteringTheChannelReportsSuccessAndShowsAJoinedUser() {
        enterRoom()

        assertEquals(1, joined)
        assertTrue(holder.isInChannel(""))
        // single fails if the shadow recorded no engine or more than one, so the join created
        // exactly one.
        val engine = ShadowBriteRelEngine.engines().single()
        assertEquals("room-7", engine.channel)
        assertEquals(1001, engine.uid)

        val mediaView = MediaViewHolder.getInstance().mediaView
        val remote = mediaView.addVideoView("2002")
        // remoteViews is keyed by the number 2002, while the view was added with the string
        // "2002".
        assertSame(remote.renderView, engine.remoteViews[2002])
        mediaView.removeVideoView("2002")
        assertTrue(engine.remoteViews.isEmpty())
        // The user's own id gets a local render view, not a remote one.
        assertTrue(mediaView.addVideoView("1001").renderView is BriteRelLocalRenderView)
    }

    @Test
    fun muteAndPauseKeepTheUsersChoice() {
        enterRoom()
        val engine = ShadowBriteRelEngine.engines().single()

        // The mic is muted before the pause. Pausing mutes everything, and resuming must unmute
        // remote audio while keeping the user's own mute.
        holder.mediaEngine.muteMic(true)
        holder.mediaEngine.pauseChannel()
        assertTrue(engine.localAudioMuted && engine.allRemoteAudioMuted)
        holder.mediaEngine.resumeChannel()
        assertTrue(engine.localAudioMuted)
        assertEquals(false, engine.allRemoteAudioMuted)
    }

    @Test
    fun theFrameCallbackGetsTheCameraFrames() {
        enterRoom()
        var got: IntArray? = null
        var data: ByteArray? = null
        holder.frameCameraData { bytes, width, height, format, orientation ->
            data = bytes
            got = intArrayOf(width, height, format, orientation)
        }
        val camera = openBackCamera()

        // NV21 needs width*height luma bytes plus half that again for chroma, so 640x480 would
        // give 460800 bytes. Filling with it % 251 makes the content non-uniform.
        val frame = ByteArray(back.preViewWidth * back.preViewHeight * 3 / 2) { (it % 251).toByte() }
        shadowOf(camera).invokePreviewCallback(frame)

        // The order is width, height, format, orientation; the reported orientation is 0 even
        // though the camera was declared with 90.
        assertArrayEquals(intArrayOf(back.preViewWidth, back.preViewHeight, MediaEngineConstant.VideoFMT.VIDEO_FMT_NV21, 0), got)
        // assertSame shows the callback gets the camera's own array, not a copy.
        assertSame(frame, data)
        // The buffer goes back to the camera for the next frame.
        assertTrue(shadowOf(camera).addedCallbackBuffers.any { it === frame })

        holder.closeCamera()
        // cameraEngine is read after the close, and the engine it names must no longer be in use.
        assertEquals(false, holder.cameraEngine.inUse())
    }

    @Test
    fun anOverlayImageIsDrawnUntilCleared() {
        enterRoom()
        val camera = openBackCamera()
        val png = File(app.filesDir, "logo.png")
        // The overlay image is a blank 8x8 PNG, which is enough to be loaded and bound as a
        // texture.
        FileOutputStream(png).use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        holder.addExtImage(ExtImageInfo(10, 10, 100, 50, png.absolutePath))

        val frame = ByteArray(back.preViewWidth * back.preViewHeight * 3 / 2)
        // Reset to 0 so that a non-zero value afterwards can only come from drawing the overlay.
        ShadowNativeInterface.boundTexture = 0
        sendFramesUntil(camera, frame, "the overlay") { ShadowNativeInterface.boundTexture != 0 }

        holder.clearExtImage()
        // A frame being drawn while the image was cleared may still show it; the ones after may not.
        var drawn = ShadowNativeInterface.frames
        sendFramesUntil(camera, frame, "a frame") { ShadowNativeInterface.frames > drawn }
        // The reset comes after one full frame, so a frame already being drawn during the clear
        // cannot set it again.
        ShadowNativeInterface.boundTexture = 0
        drawn = ShadowNativeInterface.frames
        sendFramesUntil(camera, frame, "the next frame") { ShadowNativeInterface.frames > drawn }
        assertEquals(0, ShadowNativeInterface.boundTexture)
    }

    @Test
    fun reverseSwitchesToTheOtherFacingAndAMissingCameraLeavesAnErrorCode() {
        // Only a back camera exists at this point, so the switch to the front fails.
        openBackCamera()
        val front = NativeCameraEngine(app, true)
        CameraPlugin.getInstance().registerCamera(front)

        // No front camera on this phone: the open fails and the code says so.
        holder.reverseCamera(1)
        // Even though the open failed, the holder now points at the front engine and has released
        // the back one.
        assertSame(front, holder.cameraEngine)
        assertTrue(holder.cameraErrorCode > 0)
        assertEquals(false, back.inUse())

        // Declaring camera 1 as front-facing lets the retried open succeed.
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        holder.openCamera(1)
        assertEquals(0, holder.cameraErrorCode)
        holder.reverseCamera(1)
        assertSame(back, holder.cameraEngine)
        assertTrue(back.inUse() && !front.inUse())
    }

    @Test
    fun aCameraPluggedInFirstKeepsTheChosenOne() {
        // Works on CameraPlugin directly, without the holder or a channel.
        val plugin = CameraPlugin.getInstance()
        val back = NativeCameraEngine(app, false)
        val front = NativeCameraEngine(app, true)
        val usb = NativeCameraEngine(app, false)
        plugin.registerCamera(back)
        plugin.registerCamera(front)
        // With back and front registered, chooseCameraEngine(1) picks front.
        assertSame(front, plugin.chooseCameraEngine(1))

        // Inserting usb at the head leaves front as the engine nextCameraEngine(false) returns;
        // removing usb resets cameraIndex to -1, and back comes next.
        plugin.registerCameraAtHead(usb)
        assertSame(front, plugin.nextCameraEngine(false))
        assertSame(usb, plugin.nextCameraEngine(true))
        plugin.unRegisterCamera(usb)
        assertEquals(-1, plugin.cameraIndex)
        assertSame(back, plugin.nextCameraEngine(false))
    }

    @Test
    fun aSnapshotOfTheOwnVideoIsTheNextRenderedFrame() {
        enterRoom()
        val camera = openBackCamera()
        var picture: Bitmap? = null
        // The snapshot of the own id arrives only after a frame is rendered, at the preview's
        // size.
        holder.snapshot(app, "1001") { picture = it }
        sendFramesUntil(camera, ByteArray(back.preViewWidth * back.preViewHeight * 3 / 2), "the picture") { picture != null }
        assertEquals(back.preViewWidth, picture!!.width)
        assertEquals(back.preViewHeight, picture!!.height)

        // A user whose video is not shown has nothing to copy.
        var other: Bitmap? = picture
        holder.snapshot(app, "2002") { other = it }
        assertNull(other)
    }

    @Test
    fun slamOnAPhoneWithoutTrackingReportsItUnsupported() {
        // The SDK engine is initialised before startSlam, which this test needs.
        LeiaBoxEngine.getInstance().initialize(app.filesDir.path, Enums.DeviceType.ANDROIDOS, "test device", "15", "1.0")
        enterRoom()
        val camera = openBackCamera()
        val states = mutableListOf<Int>()
        holder.setTrackingStateListener { states.add(it) }
        // startSlam reports true here; the unsupported state is reported only once a frame
        // arrives.
        assertTrue(holder.startSlam())

        // A single frame is enough here because the state listener is checked at once, with no
        // renderer timing involved.
        shadowOf(camera).invokePreviewCallback(ByteArray(back.preViewWidth * back.preViewHeight * 3 / 2))
        assertEquals(listOf(SlamInfo.SlamUIState.UI_STATE_UNSUPPORTED), states)
        holder.stopSlam(false)
    }
}
