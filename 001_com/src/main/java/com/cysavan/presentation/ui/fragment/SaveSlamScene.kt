/*
 * Runs saveSlamSceneData on the IO dispatcher and suspends the caller until it finishes.
 */
package com.cysavan.presentation.ui.fragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveSlamScene(beCtrlUserId: String, selfUserId: String, fragment: CallingVideoFragment) {
    withContext(Dispatchers.IO) {
        saveSlamSceneData(beCtrlUserId, selfUserId, fragment)
    }
}
