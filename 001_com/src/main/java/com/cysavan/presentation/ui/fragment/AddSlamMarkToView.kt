/*
 * Finds the SlamLayout with id rl_slam in the fragment's view and hands it the SLAM mark
 * notification to draw in 2D.
 */
package com.cysavan.presentation.ui.fragment

import com.miriren.common.entity.proto.Sync
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.widget.media.SlamLayout

/**
 * 将SlaM标记添加到2D屏幕
 * Add SLAM tag to 2D screen
 */
private fun CallingVideoFragment.addSlamMarkToView(slamMark: Sync.CSync.SlamMarkNotify) {
    // requireView throws if the fragment has no view.
    val slamLayout = requireView().findViewById<SlamLayout>(R.id.rl_slam)
    slamLayout.addSlam2dMark(slamMark)
}
