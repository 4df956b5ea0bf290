/*
 * Runs a tap-to-focus request on the camera engine on the main dispatcher, passing the point and
 * callback through unchanged.
 */
package com.cysavan.presentation.ui.viewmodel

import com.cysavan.mediaengine.api.ICameraEngine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun applyFocus(engine: ICameraEngine, x: Int, y: Int, callback: ICameraEngine.FocusCallback) {
    withContext(Dispatchers.Main) {
        engine.handleFocusMetering(x, y, callback)
    }
}
