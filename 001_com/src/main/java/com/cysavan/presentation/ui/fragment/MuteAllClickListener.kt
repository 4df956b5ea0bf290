package com.cysavan.presentation.ui.fragment

import android.view.View
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.publiclib.utils.OnMultiClickListener

internal class MuteAllClickListener(private val fragment: CallingVideoFragment) : OnMultiClickListener() {
    override fun onMultiClick(v: View?) {
        // Restarts control auto-hide, then asks MiriRenPS to turn on mute-all.
        fragment.startAutoHideCtrlView()
        MiriRenPS.getInstance().openMuteAll()
    }
}
