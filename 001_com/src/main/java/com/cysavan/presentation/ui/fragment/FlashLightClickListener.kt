/*
 * Toggles the flashlight from its button when the shared calling state allows it. It flips
 * CallingDataManager's flashlight and swaps the button icon to match.
 */
package com.cysavan.presentation.ui.fragment

import android.view.View
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.presentation.service.CallingDataManager
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.publiclib.utils.OnMultiClickListener

internal class FlashLightClickListener(private val fragment: CallingVideoFragment) : OnMultiClickListener() {
    override fun onMultiClick(v: View?) {
        fragment.startAutoHideCtrlView()
        // Logs the flashlight state as it was before this toggle.
        DebugUtils.logI("switch flashlight:" + CallingDataManager.getInstance().flashLightState, 1)
        if (MiriRenPS.getCallingState().isFlashLightEnable) {
            // Cleared so that later taps are ignored. Nothing in this listener sets it back to
            // true.
            MiriRenPS.getCallingState().isFlashLightEnable = false
            // If the flashlight is off, this shows the "on" icon and opens it. Otherwise it shows
            // the "off" icon and closes it.
            if (!CallingDataManager.getInstance().flashLightState) {
                fragment.requireView().findViewById<HiAlphaImageButton>(R.id.btn_reverse_flashlight).setBackgroundResource(R.drawable.ic_flashlight_on)
                CallingDataManager.getInstance().openFlashLight()
            } else {
                fragment.requireView().findViewById<HiAlphaImageButton>(R.id.btn_reverse_flashlight).setBackgroundResource(R.drawable.ic_flashlight_off)
                CallingDataManager.getInstance().closeFlashLight()
            }
        }
    }
}
