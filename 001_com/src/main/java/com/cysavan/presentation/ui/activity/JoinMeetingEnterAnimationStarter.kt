/*
 * Exposes the join-meeting activity's enter animation as a suspend block to launch in a coroutine
 * scope.
 */
package com.cysavan.presentation.ui.activity

import kotlinx.coroutines.CoroutineScope

class JoinMeetingEnterAnimationStarter(private val activity: JoinMeetingActivity) {
    val start: suspend CoroutineScope.() -> Unit = {
        activity.enterAnimation()
    }

}
