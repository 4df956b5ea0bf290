package com.cysavan.presentation.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoLayoutCalculatorTest {

    /** The call's video grid: 1 tile fills the screen, up to 4 take halves, 9 thirds, 16 quarters, more fifths. */
    @Test
    fun tileSizeFollowsTheNumberOfVideosInTheCall() {
        val tiles = listOf(1, 2, 4, 5, 9, 10, 16, 17, 25).map { size ->
            val type = VideoLayoutCalculator.getLayoutTypeHeadDown(size, 0)
            VideoLayoutCalculator.getLayoutRect(1200, 900, type).let { it.parentWidth to it.parentHeight }
        }
        assertEquals(
            listOf(1200 to 900, 600 to 450, 600 to 450, 400 to 300, 400 to 300, 300 to 225, 300 to 225, 240 to 180, 240 to 180),
            tiles
        )
    }
}
