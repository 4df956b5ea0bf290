/*
 * Opens the file-receive screen. It resets the receive-file button icon, closes the workbench with
 * its exit animation, then navigates from the hosting activity.
 */
package com.cysavan.presentation.ui.fragment

import android.view.View
import com.cysavan.miriren.R
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.publiclib.utils.OnMultiClickListener

internal class ReceiveFileClickListener(private val fragment: CallingVideoFragment) : OnMultiClickListener() {
    override fun onMultiClick(v: View?) {
        fragment.requireView().findViewById<HiAlphaImageButton>(R.id.btn_receiveFile).setBackgroundResource(R.drawable.icon_receivefile)
        fragment.workbenchExitAnimation()
        // Navigation needs the activity, so the fragment must be attached when tapped.
        Navigator.navigateCallToFileReceive(fragment.requireActivity())
    }
}
