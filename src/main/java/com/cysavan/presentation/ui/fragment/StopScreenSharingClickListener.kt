/*
 * Stops screen sharing through the CallingDataManager instance on every tap. It holds no fragment
 * and touches no views.
 */
package com.cysavan.presentation.ui.fragment

import android.view.View
import com.cysavan.presentation.service.CallingDataManager
import com.cysavan.publiclib.utils.OnMultiClickListener

internal class StopScreenSharingClickListener : OnMultiClickListener() {
    override fun onMultiClick(v: View?) {
        CallingDataManager.instance.stopScreenSharing()
    }
}
