/*
 * Click handler that shrinks the menu if necessary, then calls onFree with the layout's current
 * controllingParty and beCtrlUserId, read at click time.
 */
package com.cysavan.presentation.ui.widget.media

import android.view.View
import com.cysavan.publiclib.utils.OnMultiClickListener

internal class FreeClickListener2(val slamLayout: SlamLayout) : OnMultiClickListener() {

    override fun onMultiClick(v: View?) {
        slamLayout.shrinkMenuIfNecessary()
        slamLayout.eventListener.onFree(
            slamLayout.controllingParty, slamLayout.beCtrlUserId
        )
    }
}
