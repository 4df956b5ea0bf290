/*
 * On a tap, switches the camera when the shared calling state's isCameraEnable flag allows it,
 * passing the current qualityLevel to the CallingActivity. During screen sharing it shows a hint
 * toast instead.
 */
package com.cysavan.presentation.ui.fragment

import android.view.View
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.presentation.ui.activity.CallingActivity
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.OnMultiClickListener

internal class CameraClickListener(private val fragment: CallingVideoFragment) : OnMultiClickListener() {
    override fun onMultiClick(v: View?) {
        fragment.startAutoHideCtrlView()
        if (MiriRenPS.getCallingState().isCameraEnable) {
            if (MiriRenPS.getCallingState().isScreenSharing) {
                //共享屏幕时，切换镜头失效
                ToastUtils.show(fragment.getString(R.string.label_screensharing_hint))
            } else {
                // Cleared before switching so later taps are ignored. Nothing in this listener
                // sets it back to true.
                MiriRenPS.getCallingState().isCameraEnable = false
                (fragment.requireActivity() as CallingActivity).switchCamera(MiriRenPS.getCallingState().qualityLevel)
            }
        }
    }
}
