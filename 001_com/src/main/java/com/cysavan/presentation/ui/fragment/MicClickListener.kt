/*
 * Toggles the microphone through the view model when the shared calling state allows it.
 */
package com.cysavan.presentation.ui.fragment

import android.view.View
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.publiclib.utils.OnMultiClickListener

internal class MicClickListener(private val fragment: CallingVideoFragment) :
    OnMultiClickListener() {
    override fun onMultiClick(v: View?) {
        fragment.startAutoHideCtrlView()
        if (MiriRenPS.getCallingState().isMicEnable) {
            // Cleared so that later taps do nothing. This listener never sets it back to true.
            MiriRenPS.getCallingState().isMicEnable = false
            // Requests the opposite of the current isMicOpen value.
            fragment.mViewModel.switchMic(
                fragment.requireActivity(),
                !MiriRenPS.getCallingState().isMicOpen, true
            )
        }
    }
}
