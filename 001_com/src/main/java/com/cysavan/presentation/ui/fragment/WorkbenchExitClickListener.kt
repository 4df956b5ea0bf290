/*
 * Closes the workbench on a tap, but ignores the tap while isAnimating is true.
 */
package com.cysavan.presentation.ui.fragment

import android.view.View
import com.cysavan.publiclib.utils.OnMultiClickListener

internal class WorkbenchExitClickListener(private val fragment: CallingVideoFragment) : OnMultiClickListener() {
    override fun onMultiClick(v: View?) {
        if (fragment.isAnimating.not()) fragment.workbenchExitAnimation()
    }
}
