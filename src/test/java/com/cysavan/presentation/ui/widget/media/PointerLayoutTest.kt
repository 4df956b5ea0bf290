/*
 * Turns one tap on a PointerLayout into a SyncMarkNotify and checks each of its fields. The test
 * logs the shared engine in to a local ApiServer, builds the layout in the app theme, and records
 * marks through its PointerListener. It then sets the controlled user and green colour and lays
 * the view out at 1000×500 before tapping. The expected controlUserId "1001" is the ID
 * LeiaBoxEngineTest reads back after logging in this same account.
 */
package com.cysavan.presentation.ui.widget.media

import android.os.SystemClock
import android.view.ContextThemeWrapper
import android.view.MotionEvent
import android.view.View
import com.cysavan.miriren.R
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.MessageCallback
import com.miriren.common.entity.proto.Enums
import com.miriren.common.entity.proto.Sync.CSync.SyncMarkNotify
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.server.ApiServer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PointerLayoutTest {

    /**
     * JUnit builds a new instance for each test method, so each test starts its own server, which
     * stop() shuts down.
     */
    private val server = ApiServer().start()
    /**
     * The engine is a singleton kept across tests, which is why stop() logs it out.
     */
    private val engine = LeiaBoxEngine.getInstance()

    @After
    fun stop() {
        engine.accountManager().logout()
        server.stop()
    }

    private fun login() {
        val app = RuntimeEnvironment.getApplication()
        engine.initialize(app.filesDir.path, Enums.DeviceType.ANDROIDOS, "test device", "15", "1.0")
        engine.settingManager().setServerConfigInfo(Enums.ProtocolType.forNumber(0), "127.0.0.1", server.port.toString())
        val loggedIn = CountDownLatch(1)
        // Code 1 is the message that LeiaBoxEngineTest sees after a good password; a wrong one
        // gives 2 and does not release the latch.
        val callback = MessageCallback { code, _ -> if (code == 1) loggedIn.countDown() }
        engine.addMessageCallback(callback)
        engine.accountManager().login("13800001001", "alice123")
        // On timeout, await returns false and the test goes on without a logged-in account.
        loggedIn.await(10, TimeUnit.SECONDS)
        // Removing the callback keeps it from lingering on the singleton engine into later tests.
        engine.removeMessageCallback(callback)
    }

    /**
     * Down and up at the same point, 50 ms apart, go through dispatchTouchEvent, so the layout's
     * whole touch dispatch sees them.
     */
    private fun tap(view: View, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    fun tapBecomesMarkAtFractionsOfTheViewWithPickedColourAndUsers() {
        login()
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val layout = PointerLayout(context, Robolectric.buildAttributeSet().build())
        val marks = mutableListOf<SyncMarkNotify>()
        layout.setPointerListener(object : PointerLayout.PointerListener {
            override fun onPoint(mark: SyncMarkNotify) {
                marks.add(mark)
            }
            override fun onFree(isHost: Boolean) {}
        })
        layout.setBeCtrlUserId("1002")
        layout.findViewById<View>(R.id.btn_choose_green).performClick()
        // Exact specs plus layout give the view the 1000×500 size that divides the tap coordinates
        // below.
        layout.measure(
            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY)
        )
        layout.layout(0, 0, 1000, 500)

        // 250 / 1000 = 0.25 across and 400 / 500 = 0.8 down.
        tap(layout, 250f, 400f)
        tap(layout, 1200f, 100f) // outside the view: no mark

        assertEquals(1, marks.size)
        val mark = marks[0]
        assertEquals(0.25f, mark.posX, 1e-6f)
        assertEquals(0.8f, mark.posY, 1e-6f)
        assertEquals(-9445747, mark.colour)
        // This is the ID given to setBeCtrlUserId above.
        assertEquals("1002", mark.beControlUserId)
        assertEquals("1001", mark.controlUserId)
    }
}
