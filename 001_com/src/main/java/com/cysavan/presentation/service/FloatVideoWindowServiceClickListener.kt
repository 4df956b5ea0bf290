/*
 * Sends taps on the floating video window to the in-call screen through the SDK navigator.
 */
package com.cysavan.presentation.service

import android.view.View
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.publiclib.utils.OnMultiClickListener

/**
 * 点击监听器，点击浮窗跳转到通话页面
 */
internal class FloatVideoWindowServiceClickListener(private val service: FloatVideoWindowService) :
    OnMultiClickListener() {
    override fun onMultiClick(v: View?) {
        // Without a configured navigator engine, the tap does nothing.
        MiriRenPS.getSDKConfig().navigatorEngine?.navigateServiceToInCall(service)
    }
}
