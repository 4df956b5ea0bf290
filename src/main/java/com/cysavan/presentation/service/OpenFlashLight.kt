/*
 * Counterpart of closing the flash: logs, then turns the flash on inside the IO dispatcher.
 */
package com.cysavan.presentation.service

import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.publiclib.livedatabus.LiveDataBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun openFlashLightOnIo() {
    withContext(Dispatchers.IO) {
        DebugUtils.logI("CameraEngine:openFlashLight")
        MediaEngineHolder.getInstance()
            .openFlashLight()
        // Posted only after openFlashLight returns, so observers receive true after the engine
        // call.
        LiveDataBus.get("flashLightStateChanged").postValue(true)
    }
}
