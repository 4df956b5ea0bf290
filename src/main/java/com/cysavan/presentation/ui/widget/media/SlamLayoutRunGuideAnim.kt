/*
 * Suspending extension that runs the layout's guide animation for a given state.
 */
package com.cysavan.presentation.ui.widget.media

suspend fun SlamLayout.runGuideAnim(state: Int) {
    processGuideAnim(state)
}
