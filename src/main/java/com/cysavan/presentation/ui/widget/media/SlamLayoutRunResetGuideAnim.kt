/*
 * Suspending extension that runs the layout's reset guide animation.
 */
package com.cysavan.presentation.ui.widget.media

suspend fun SlamLayout.runResetGuideAnim() {
    processResetGuideAnim()
}
