/*
 * Opens the in-call screen on tap, using the context from LeiaBoxUtils instead of the clicked
 * view.
 */
package com.cysavan.presentation.ui.activity

import android.view.View
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.OnMultiClickListener

/**
 * 点击后跳转到通话页面
 */
internal class BaseCallingActivityDisplayScreenShareClickListener : OnMultiClickListener() {
    override fun onMultiClick(v: View?) {
        // Without a configured navigator engine, the tap does nothing.
        MiriRenPS.getSDKConfig().navigatorEngine?.navigateServiceToInCall(LeiaBoxUtils.getContext())
    }
}
