/*
 * Click handler that asks the layout's event listener to remove a mark, then hides the color
 * chooser layout.
 */
package com.cysavan.presentation.ui.widget.media

import android.view.View
import com.cysavan.publiclib.utils.OnMultiClickListener

internal class RemoveMarkClickListener(val slamLayout: SlamLayout) : OnMultiClickListener() {

    override fun onMultiClick(v: View?) {
        slamLayout.eventListener.removeMark()
        slamLayout.hideChooseColorLayout()
    }
}
