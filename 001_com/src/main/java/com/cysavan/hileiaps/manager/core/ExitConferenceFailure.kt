/*
 * Handles a failed exit-conference call while the state is CalleeConferenceExit. When pauseMark is
 * set, it drops the head of the wanted queue and then moves to the next conference, or it resets
 * everything and pauses if none are left. Without pauseMark, it clears the current conference and
 * moves on to releasing the account.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.ConferenceUserState
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.net.model.ConferenceRes
import com.cysavan.hileiaps.utils.DebugUtils

internal class ExitConferenceFailure(private val conferenceConfig: ConferenceConfig) :
    (AppException) -> Unit {
    override fun invoke(it: AppException) = Unit.run {
        if (MiriRenPS.state != PSState.CalleeConferenceExit) return@run
        if (MiriRenPS.pauseMark) {
            // This assumes the list is not empty; it throws on an empty list.
            conferenceConfig.wantedConferences.removeAt(0)
            if (conferenceConfig.wantedConferences.size > 0) {
                conferenceConfig.currentConference = conferenceConfig.wantedConferences[0]
                // Example: with three queued conferences, removing the head leaves two, and the
                // second original entry becomes current and is marked refused.
                MiriRenPS.instance.calleeCancelState = ConferenceUserState.ConferenceUserStateRefused
            } else {
                DebugUtils.logI("CalleeExitConference", 2)
                // The queue is empty, so the callee state, auto-answer mode, conference config and
                // cancel code are all reset before the state changes to MainPaused.
                CalleeRequest.clear()
                conferenceConfig.currentConference = ConferenceRes()
                MiriRenPS.externalConfig.autoAnswerMode = false
                MiriRenPS.conferenceConfig.recoverConfig()
                MiriRenPS.cancelCode = ConferenceUserState.ConferenceUserStateCreate
                MiriRenPS.pauseMark = false
                MiriRenPS.instance.changeState(PSState.MainPaused)
            }
        } else {
            // This path leaves the queue untouched and only clears the current conference.
            MiriRenPS.conferenceConfig.currentConference = ConferenceRes()
            DebugUtils.logI("CalleeExitConference", 2)
            MiriRenPS.instance.state = PSState.CalleeLeiaAccountReleasing
        }
    }
}
