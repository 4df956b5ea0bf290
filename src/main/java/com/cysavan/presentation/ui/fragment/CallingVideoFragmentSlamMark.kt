/*
 * Forwards a SLAM mark notification to the fragment's SlamLayout so it draws a 2D mark; the
 * fragment's view must exist.
 */
package com.cysavan.presentation.ui.fragment

import com.miriren.common.entity.proto.Sync
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.widget.media.SlamLayout

internal fun CallingVideoFragment.addSlamMarkToLayout(it: Sync.CSync.SlamMarkNotify) {
    view!!.findViewById<SlamLayout>(R.id.rl_slam).addSlam2dMark(it)
}
