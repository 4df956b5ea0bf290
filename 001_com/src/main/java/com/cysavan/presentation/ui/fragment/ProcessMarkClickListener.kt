/*
 * Forwards each tap to the video fragment's processMarkAction and does no other work here.
 */
package com.cysavan.presentation.ui.fragment

import android.view.View
import com.cysavan.publiclib.utils.OnMultiClickListener

/**
 * Click event of the mark button
 */
class ProcessMarkClickListener(private val videoFragment: CallingVideoFragment) : OnMultiClickListener() {

    override fun onMultiClick(v: View?) {
        videoFragment.processMarkAction()
    }
}
