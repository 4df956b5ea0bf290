package com.cysavan.presentation.utils

import android.view.View

/**
 * Keeps a view's alpha in step with its pressed and enabled states: half transparent while pressed
 * or disabled, where the owning view has turned that on.
 */
class QMUIAlphaViewHelper(target: View) {
    private var changeAlphaWhenPress = true
    private var changeAlphaWhenDisable = true
    private val normalAlpha = 1f
    private val pressedAlpha = 0.5f
    private val disabledAlpha = 0.5f

    init {
        target.alpha = normalAlpha
    }

    fun onPressedChanged(current: View, pressed: Boolean) {
        if (!current.isEnabled) return
        current.alpha = if (changeAlphaWhenPress && pressed) pressedAlpha else normalAlpha
    }

    fun onEnabledChanged(current: View, enabled: Boolean) {
        current.alpha = if (changeAlphaWhenDisable && !enabled) disabledAlpha else normalAlpha
    }

    fun setChangeAlphaWhenPress(changeAlphaWhenPress: Boolean) {
        this.changeAlphaWhenPress = changeAlphaWhenPress
    }

    fun setChangeAlphaWhenDisable(changeAlphaWhenDisable: Boolean) {
        this.changeAlphaWhenDisable = changeAlphaWhenDisable
    }
}
