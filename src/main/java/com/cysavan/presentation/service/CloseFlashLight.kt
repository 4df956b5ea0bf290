/*
 * Turns the flash off on the IO dispatcher, then posts false to the flashLightStateChanged bus so
 * observers see it off.
 */
package com.cysavan.presentation.service

import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.publiclib.livedatabus.LiveDataBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun closeFlashLightOnIo() {
    withContext(Dispatchers.IO) {
        MediaEngineHolder.getInstance()
            .closeFlashLight()
        LiveDataBus.get("flashLightStateChanged").postValue(false)
    }
}
