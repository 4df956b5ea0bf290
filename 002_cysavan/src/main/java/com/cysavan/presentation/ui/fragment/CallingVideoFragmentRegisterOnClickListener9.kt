/*
 * Click listener whose onMultiClick asks the shared CallingDataManager instance to stop screen
 * sharing, ignoring the clicked view.
 */
package com.cysavan.presentation.ui.fragment

import android.view.View
import com.cysavan.presentation.service.CallingDataManager
import com.cysavan.publiclib.utils.OnMultiClickListener

class CallingVideoFragmentRegisterOnClickListener9 : OnMultiClickListener() {
    override fun onMultiClick(v: View?) {
        //退出屏幕共享
        CallingDataManager.instance.stopScreenSharing()
    }
}
