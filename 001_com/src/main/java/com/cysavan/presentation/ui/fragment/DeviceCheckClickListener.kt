/*
 * On each click, runs the fragment's device check in a Main-dispatcher coroutine. It cancels the
 * previous run and ties the new run to whether the clicked view stays attached.
 */
package com.cysavan.presentation.ui.fragment

import android.view.View
import com.cysavan.publiclib.utils.OnMultiClickListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class DeviceCheckClickListener(private val fragment: CallingVideoFragment) : OnMultiClickListener() {
    private var job: Job? = null

    override fun onMultiClick(v: View?) {
        fragment.startAutoHideCtrlView()
        // Cancels an earlier check that is still running, so at most one job from this listener is
        // active.
        job?.cancel()
        val scope = CoroutineScope(Dispatchers.Main)
        val detachListener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {}
            override fun onViewDetachedFromWindow(view: View) {
                // Detaching the view cancels this click's scope and stops its check.
                scope.cancel()
            }
        }
        v?.addOnAttachStateChangeListener(detachListener)
        job = scope.launch {
            try {
                fragment.runDeviceCheck()
            } finally {
                // This runs both on completion and on cancellation, so the detach listener is not
                // left registered.
                v?.removeOnAttachStateChangeListener(detachListener)
            }
        }
    }
}
