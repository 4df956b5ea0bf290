/*
 * Click handler that collapses the menu and color chooser, then asks the event listener to save
 * the slam scene for beCtrlUserId.
 */
package com.cysavan.presentation.ui.widget.media

import android.view.View
import com.cysavan.publiclib.utils.OnMultiClickListener

internal class SaveSceneClickListener(val slamLayout: SlamLayout) : OnMultiClickListener() {

    override fun onMultiClick(v: View?) {
        slamLayout.shrinkMenuIfNecessary()
        slamLayout.hideChooseColorLayout()
        slamLayout.eventListener.saveSlamScene(slamLayout.beCtrlUserId)
    }
}
