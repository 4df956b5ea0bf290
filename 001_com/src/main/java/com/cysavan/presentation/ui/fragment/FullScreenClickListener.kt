package com.cysavan.presentation.ui.fragment

import android.view.View
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.presentation.ui.activity.CallingActivity
import com.cysavan.publiclib.utils.OnMultiClickListener

/**
 * Set the controlled user as the full-screen user and show the float windows
 */
internal class FullScreenClickListener(private val fragment: CallingVideoFragment) : OnMultiClickListener() {
    override fun onMultiClick(v: View?) {
        // Stores the controlled user, beCtrlId, as the full-screen user before the float windows
        // are displayed.
        MiriRenPS.getConferenceConfig().setFullScreenId(fragment.beCtrlId)
        (fragment.requireActivity() as CallingActivity).displayFloatWindows()
    }
}
