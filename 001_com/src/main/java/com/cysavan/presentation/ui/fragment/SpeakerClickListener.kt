/*
 * Toggles the speaker through the view model when the shared calling state allows it.
 */
package com.cysavan.presentation.ui.fragment

import android.view.View
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.publiclib.utils.OnMultiClickListener

internal class SpeakerClickListener(private val fragment: CallingVideoFragment) : OnMultiClickListener() {
    override fun onMultiClick(v: View?) {
        fragment.startAutoHideCtrlView()
        if (MiriRenPS.getCallingState().isSpeakerEnable) {
            // Cleared so that later taps do nothing. Nothing in this listener sets it back to
            // true.
            MiriRenPS.getCallingState().isSpeakerEnable = false
            // Requests the opposite of the current isSpeakerOpen value.
            fragment.mViewModel.switchSpeaker(!MiriRenPS.getCallingState().isSpeakerOpen, true)
        }
    }
}
