/*
 * Opens the workbench: it resets the workbench button's background to icon_workspace, then starts
 * the enter animation.
 */
package com.cysavan.presentation.ui.fragment

import android.view.View
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.widget.call.InCallView
import com.cysavan.publiclib.utils.OnMultiClickListener

internal class WorkbenchIconClickListener(private val fragment: CallingVideoFragment) : OnMultiClickListener() {
    override fun onMultiClick(v: View?) {
        // The ?. chain skips the icon reset if the InCallView or its button is missing, but the
        // animation still runs.
        fragment.requireView().findViewById<InCallView>(R.id.in_call_view)?.workbenchButton?.setBackgroundResource(
                R.drawable.icon_workspace
            )
        fragment.workbenchEnterAnimation()
    }
}
