/*
 * Role checks an activity can answer, all false by default, plus a no-op finishCallActivity hook.
 * Implementers override only the ones that apply to them.
 */
package com.cysavan.hileiaps.ui.base

interface IPSActivity {
    fun isCallingActivity(): Boolean {
        return false
    }

    fun isComingCallActivity(): Boolean {
        return false
    }

    fun isMakingCallActivity(): Boolean {
        return false
    }

    fun isJoinMeetingActivity(): Boolean {
        return false
    }

    fun finishCallActivity(endCall: Boolean = false) {}
}
