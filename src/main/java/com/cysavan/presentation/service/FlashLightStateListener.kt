/*
 * Forwards each flash on/off callback from FlashUtils to the flashLightStateChanged bus as the
 * posted Boolean.
 */
package com.cysavan.presentation.service

import com.cysavan.presentation.utils.FlashUtils
import com.cysavan.publiclib.livedatabus.LiveDataBus

internal class FlashLightStateListener : FlashUtils.FlashLightStateChanged {
    override fun onFlashLightStateChanged(onOff: Boolean) {
        LiveDataBus.get("flashLightStateChanged").postValue(onOff)
    }
}
