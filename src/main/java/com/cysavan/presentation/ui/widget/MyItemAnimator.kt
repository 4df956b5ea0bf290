package com.cysavan.presentation.ui.widget

import androidx.recyclerview.widget.DefaultItemAnimator

/**
 * The list animator of the call's video tiles: items still fade in and out and move, but a
 * changed item is rebound in place rather than cross-faded, so a live video tile doesn't flicker.
 */
class MyItemAnimator : DefaultItemAnimator() {
    init {
        supportsChangeAnimations = false
    }
}
