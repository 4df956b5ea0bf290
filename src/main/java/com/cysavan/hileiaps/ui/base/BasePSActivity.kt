/*
 * Base activity that gives subclasses a main-thread coroutine scope and shared helpers to start or
 * stop the ring sound together with an optional vibration.
 */
package com.cysavan.hileiaps.ui.base

import androidx.appcompat.app.AppCompatActivity
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.utils.VibrateUtils
import com.cysavan.publiclib.utils.SoundPlayUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

abstract class BasePSActivity : AppCompatActivity(), IPSActivity, CoroutineScope by MainScope() {
    /**
     * @description 播放铃声，震动
     */
    fun playRingAndVibrate(vibrate: Boolean = false) {
        SoundPlayUtil.getInstance(applicationContext).playRing()
        // Vibration needs both the argument and the sdkConfig switch; the ring plays either way.
        if (vibrate && MiriRenPS.sdkConfig.vibrateOnOff) {
            VibrateUtils.rhythmVibrate()
        }
    }

    fun stopRingAndVibrate(vibrate: Boolean = false) {
        SoundPlayUtil.getInstance(applicationContext).stopRing()
        if (vibrate && MiriRenPS.sdkConfig.vibrateOnOff) {
            VibrateUtils.cancel()
        }
    }
}
