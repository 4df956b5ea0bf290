package com.cysavan.presentation.ui.fragment

import android.view.View
import com.cysavan.publiclib.utils.OnMultiClickListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class DeviceCheckClickListener(private val fragment: CallingVideoFragment) : OnMultiClickListener() {
    override fun onMultiClick(v: View?) {
        fragment.startAutoHideCtrlView()
        // runDeviceCheck suspends, so each click launches it in a new scope on the main
        // dispatcher.
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch {
            fragment.runDeviceCheck()
        }
    }
}
