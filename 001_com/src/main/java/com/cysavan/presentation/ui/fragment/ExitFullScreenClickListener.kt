package com.cysavan.presentation.ui.fragment

import android.view.View
import com.cysavan.publiclib.utils.OnMultiClickListener

/**
 * 点击退出全屏页面
 * Click to exit the full-screen page
 */
class ExitFullScreenClickListener(private val videoFragment: CallingVideoFragment) : OnMultiClickListener() {

    /**
     * The fragment does the exit, and this only forwards the click.
     */
    override fun onMultiClick(v: View?) {
        videoFragment.exitFullScreen()
    }
}
