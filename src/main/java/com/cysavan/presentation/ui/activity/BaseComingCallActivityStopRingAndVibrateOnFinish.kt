/*
 * Delegates to stopRingAndVibrate with true to stop ringing and vibration.
 */
package com.cysavan.presentation.ui.activity

/**
 * 结束时停止铃声和震动
 */
internal suspend fun BaseComingCallActivity.stopRingAndVibrateOnFinish() {
    stopRingAndVibrate(true)
}
