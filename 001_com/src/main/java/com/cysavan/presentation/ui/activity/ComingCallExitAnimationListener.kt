/*
 * Finishes the given activity when the animation it listens to ends. The start, repeat and cancel
 * callbacks do nothing, so the activity closes only from onAnimationEnd.
 */
package com.cysavan.presentation.ui.activity

import android.animation.Animator
import android.app.Activity

internal class ComingCallExitAnimationListener(
    private val activity: Activity
) : Animator.AnimatorListener {
    override fun onAnimationEnd(animation: Animator) {
        activity.finish()
    }

    override fun onAnimationRepeat(animation: Animator) {

    }

    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationStart(animation: Animator) {}
}
