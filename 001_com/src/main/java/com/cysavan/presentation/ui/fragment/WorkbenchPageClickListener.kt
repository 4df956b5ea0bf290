/*
 * Calls startAutoHideCtrlView, then moves the CallingActivity's view pager to page index 1.
 */
package com.cysavan.presentation.ui.fragment

import android.view.View
import com.cysavan.presentation.ui.activity.CallingActivity
import com.cysavan.publiclib.utils.OnMultiClickListener

internal class WorkbenchPageClickListener(private val fragment: CallingVideoFragment) : OnMultiClickListener() {
    override fun onMultiClick(v: View?) {
        // The cast throws if the host activity is not a CallingActivity.
        fragment.startAutoHideCtrlView()
        (fragment.requireActivity() as CallingActivity).setViewPagerCurrentItem(1)
    }
}
