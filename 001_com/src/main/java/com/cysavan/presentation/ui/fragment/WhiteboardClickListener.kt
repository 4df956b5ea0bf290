/*
 * On a tap, runs the fragment's whiteboard action, then closes the workbench with its exit
 * animation.
 */
package com.cysavan.presentation.ui.fragment

import android.view.View
import com.cysavan.publiclib.utils.OnMultiClickListener

internal class WhiteboardClickListener(private val fragment: CallingVideoFragment) : OnMultiClickListener() {
    override fun onMultiClick(v: View?) {
        fragment.processWhiteboardAction()
        fragment.workbenchExitAnimation()
    }
}
