package com.cysavan.presentation.ui.fragment

import android.view.View
import com.cysavan.publiclib.utils.OnMultiClickListener

/**
 * 冻结画面按钮的点击事件
 * Click event of the "freeze frame" button
 */
class ProcessFreezeClickListener(private val videoFragment: CallingVideoFragment) : OnMultiClickListener() {
    /**
     * The fragment holds all freeze button logic, and this only forwards the click.
     */
    override fun onMultiClick(v: View?) {
        videoFragment.processFreezeAction()
    }
}
