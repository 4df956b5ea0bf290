/*
 * Closes the held activity when the animator it listens to ends; the start, repeat and cancel
 * callbacks do nothing.
 */
package com.cysavan.presentation.ui.activity

import android.animation.Animator
import android.app.Activity

class ExitAnimationListener(private val activity: Activity) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {

    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {
        activity.finish()
    }

}
