/*
 * Base activity that gives subclasses a main-thread coroutine scope and paired helpers to start or
 * stop the ring sound. The ring always plays or stops, but vibration is added only when the caller
 * passes vibrate = true and the SDK config's vibrateOnOff flag is set.
 */
package com.cysavan.hileiaps.ui.base

import androidx.appcompat.app.AppCompatActivity

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.utils.VibrateUtils
import com.cysavan.publiclib.utils.SoundPlayUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

abstract class BasePSActivity : AppCompatActivity(), IPSActivity, CoroutineScope by MainScope() {

    fun playRingAndVibrate(vibrate: Boolean = false) {
        SoundPlayUtil.getInstance(applicationContext).playRing()
        if (vibrate) {
            if (MiriRenPS.getSDKConfig().vibrateOnOff) VibrateUtils.rhythmVibrate()
        }
    }

    /**
     * Pass the same vibrate flag used with playRingAndVibrate so that a started vibration is also
     * cancelled.
     */
    fun stopRingAndVibrate(vibrate: Boolean = false) {
        SoundPlayUtil.getInstance(applicationContext).stopRing()
        if (vibrate) {
            if (MiriRenPS.getSDKConfig().vibrateOnOff) VibrateUtils.cancel()
        }
    }
}
