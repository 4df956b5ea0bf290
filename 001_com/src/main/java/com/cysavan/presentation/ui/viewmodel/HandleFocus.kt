/*
 * Forwards a focus point and optional callback to the camera engine's focus-metering call.
 */
package com.cysavan.presentation.ui.viewmodel

import com.cysavan.mediaengine.api.ICameraEngine

fun InCallViewModel.handleFocus(cameraEngine: ICameraEngine, x: Int, y: Int, callback: ICameraEngine.FocusCallback?) {
    cameraEngine.handleFocusMetering(x, y, callback)
}
