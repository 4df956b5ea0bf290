/*
 * Supplies a fresh IO-dispatched coroutine scope named ScreenCaptureEngine.
 */
package com.cysavan.mediaengine.engines

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.plus

// Lazy initializer for the screen capture engine's coroutine scope
internal object ScreenCaptureScope : () -> CoroutineScope {
    /**
     * Each call creates a new SupervisorJob, so one failing child leaves its siblings running.
     */
    override fun invoke(): CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO) + CoroutineName("ScreenCaptureEngine")
}
