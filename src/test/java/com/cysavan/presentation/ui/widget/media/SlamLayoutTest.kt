/*
 * Feeds raw touches to a 1000×500 SlamLayout and checks the SlamMarkNotify values its listener
 * receives for the circle and brush tools. Everything is set up in field initializers: a listener
 * that records only addSlamMark, setIsMySlam(false), controlled user 1002, then measure and
 * layout. Because of this, each test method gets a fresh view and an empty list.
 * processNewOperation picks the tool by its view ID before any touch arrives.
 */
package com.cysavan.presentation.ui.widget.media

import android.os.SystemClock
import android.view.ContextThemeWrapper
import android.view.MotionEvent
import android.view.View
import com.cysavan.miriren.R
import com.miriren.common.entity.proto.Sync.CSync
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SlamLayoutTest {

    private val marks = mutableListOf<CSync.SlamMarkNotify>()
    private val layout = SlamLayout(
        ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme),
        Robolectric.buildAttributeSet().build()
    ).apply {
        setEventListener(object : SlamLayout.SlamMarkEventListener {
            override fun addSlamMark(notify: CSync.SlamMarkNotify) {
                marks.add(notify)
            }
            override fun removeMark() {}
            override fun clearMark() {}
            override fun saveSlamScene(beCtrlUserId: String) {}
            override fun selectPhoto() {}
            override fun onFree(isHost: Boolean, beCtrlUserId: String) {}
        })
        setIsMySlam(false)
        setBeCtrlUserId("1002")
        measure(
            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY)
        )
        layout(0, 0, 1000, 500)
    }

    /**
     * Calls onTouchEvent directly rather than dispatchTouchEvent, with down time and event time
     * equal.
     */
    private fun touch(action: Int, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        layout.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
    }

    @Test
    fun circleSpansFromTouchDownToReleaseInFractionsOfTheView() {
        layout.processNewOperation(R.id.circle)
        touch(MotionEvent.ACTION_DOWN, 200f, 100f)
        touch(MotionEvent.ACTION_UP, 600f, 250f)

        assertEquals(1, marks.size)
        val mark = marks[0]
        // The centre lies midway between down and up: (200 + 600) / 2 / 1000 = 0.4 across and (100
        // + 250) / 2 / 500 = 0.35 down.
        assertEquals(0.4f, mark.posX, 1e-5f)
        assertEquals(0.35f, mark.posY, 1e-5f)
        // half the diagonal, its height in view-width units: sqrt(0.4² + 0.15²) / 2
        assertEquals(0.21360, mark.radius.toDouble(), 1e-4)
        // This comes from setBeCtrlUserId("1002") in the set-up.
        assertEquals("1002", mark.beControlUserId)
    }

    @Test
    fun brushStrokeKeepsOneTagFromDownToUpAndTheNextStrokeGetsAnother() {
        layout.processNewOperation(R.id.brush)
        touch(MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(MotionEvent.ACTION_UP, 300f, 200f)
        touch(MotionEvent.ACTION_DOWN, 500f, 100f)

        // Each brush touch yields a mark: down, up, then the second stroke's down. The circle, by
        // contrast, gave one mark for its down and up together.
        assertEquals(3, marks.size)
        assertEquals(marks[0].tag, marks[1].tag)
        // The second ACTION_DOWN starts a new stroke, so its tag differs from the first stroke's.
        assertNotEquals(marks[1].tag, marks[2].tag)
        // marks[1] is the up at (300, 200): 300 / 1000 = 0.3 and 200 / 500 = 0.4.
        assertEquals(0.3f, marks[1].posX, 1e-5f)
        assertEquals(0.4f, marks[1].posY, 1e-5f)
    }
}
