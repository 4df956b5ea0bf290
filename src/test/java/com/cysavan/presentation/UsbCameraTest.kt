/*
 * Runs two talking calls with 1002 in one test. The first has no USB camera plugged in. The second
 * has one plugged in before the call and unplugged during it. Between them the first call is
 * ended, its other party closed and its screens closed, so the second call starts afresh. Each
 * check reads the camera engine that MediaEngineHolder holds and the list that CameraPlugin keeps.
 * After each change of camera it asks the job whether video was seen.
 */
package com.cysavan.presentation

import com.cysavan.example.ExampleApp
import com.cysavan.example.Stage
import com.cysavan.example.UsbCameraJob
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.mediaengine.engines.CameraPlugin
import com.cysavan.mediaengine.engines.NativeCameraEngine
import com.cysavan.mediaengine.engines.USBCameraEngine
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** With USB auto preview, a talking call opens and sends the phone's camera when none is plugged in; a UVC camera plugged in is opened and sent instead, and unplugged, the call falls back to the phone's camera. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
class UsbCameraTest {
    private val stage = Stage.open()

    @After
    fun release() = stage.release()

    @Test
    fun thePhonesCameraOrAPluggedOneIsOpenedInTheCallAndItsUnplugFallsBackToThePhone() {
        assertTrue(stage.jobs.start("alice", "alice123"))
        // Nothing plugged in, so the call must open the phone's rear camera.
        val none = UsbCameraJob(stage, "USB Camera")
        none.talk("1002")
        try {
            val phone = MediaEngineHolder.getInstance().cameraEngine
            assertTrue(phone is NativeCameraEngine && phone.inUse() && !phone.isFrontCamera)
            assertTrue(none.seenVideo())
            stage.jobs.endCall()
        } finally {
            none.other.close()
        }
        stage.closeScreens()
        val job = UsbCameraJob(stage, "USB Camera")
        job.plugIn()
        job.talk("1002")
        try {
            val usb = MediaEngineHolder.getInstance().cameraEngine
            assertTrue(usb is USBCameraEngine && usb.inUse())
            // The plugged camera is registered first in CameraPlugin's list.
            assertEquals(usb, CameraPlugin.getInstance().cameraList[0])
            assertEquals(1920 to 1080, usb.preViewWidth to usb.preViewHeight)
            assertTrue(job.seenVideo())

            // Unplugging must close the USB engine and drop it from the list. The holder's engine
            // is then the phone's rear camera, and video must still be seen.
            job.unplug()
            assertFalse(usb.inUse())
            assertTrue(CameraPlugin.getInstance().cameraList.none { it is USBCameraEngine })
            val phone = MediaEngineHolder.getInstance().cameraEngine
            assertTrue(phone is NativeCameraEngine && phone.inUse() && !phone.isFrontCamera)
            assertTrue(job.seenVideo())
        } finally {
            // Closed in finally, so a failing check still releases the other party.
            job.other.close()
        }
    }

    companion object {
        @JvmStatic @BeforeClass fun servers() = Stage.startServers()
        @JvmStatic @AfterClass fun stopServers() = Stage.stopServers()
    }
}
