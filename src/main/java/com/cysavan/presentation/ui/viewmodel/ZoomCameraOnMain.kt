/*
 * Applies a zoom ratio to the camera engine, switching to the main dispatcher for the call.
 */
package com.cysavan.presentation.ui.viewmodel

import com.cysavan.mediaengine.api.ICameraEngine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun applyZoom(engine: ICameraEngine, ratio: Float) {
    withContext(Dispatchers.Main) {
        engine.handleZoom(ratio)
    }
}
