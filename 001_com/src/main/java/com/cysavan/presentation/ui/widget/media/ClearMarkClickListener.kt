/*
 * Click handler that asks the layout's event listener to clear the mark, then hides the color
 * chooser.
 */
package com.cysavan.presentation.ui.widget.media

import android.view.View
import com.cysavan.publiclib.utils.OnMultiClickListener

internal class ClearMarkClickListener(val slamLayout: SlamLayout) : OnMultiClickListener() {

    override fun onMultiClick(v: View?) {
        slamLayout.eventListener.clearMark()
        slamLayout.hideChooseColorLayout()
    }
}
