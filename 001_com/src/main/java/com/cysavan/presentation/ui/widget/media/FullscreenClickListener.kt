/*
 * Click handler that toggles fullscreen mode on the layout and updates the floating control view
 * and button icon to match.
 */
package com.cysavan.presentation.ui.widget.media

import android.view.View
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.publiclib.utils.OnMultiClickListener

class FullscreenClickListener(val slamLayout: SlamLayout) : OnMultiClickListener() {

    override fun onMultiClick(v: View?) {
        slamLayout.shrinkMenuIfNecessary()
        slamLayout.hideChooseColorLayout()
        // The flag is flipped first so both checks below read the new mode: false becomes true,
        // which hides the float control view and shows the exit icon.
        slamLayout.isFullscreenMode = !slamLayout.isFullscreenMode
        if (slamLayout.isFullscreenMode) {
            slamLayout.hideFloatCtrlView()
        } else {
            slamLayout.showFloatCtrlView()
        }
        slamLayout.findViewById<HiAlphaImageButton>(R.id.btn_slam_fullscreen)
            .setImageResource(
                if (slamLayout.isFullscreenMode) R.drawable.ic_slam_exitfullscreen_default
                else R.drawable.ic_slam_fullscreen_default
            )
    }
}
