/*
 * Handles a failed exit-conference call while in CalleeConferenceExit; apart from the log code,
 * the steps match ExitConferenceSucceeded. With pauseMark set, it drops the head of
 * wantedConferences and either moves on to the next entry or clears the callee data, restores the
 * config and pauses. Without pauseMark, it resets the current conference and moves on to account
 * release.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.ConferenceUserState
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.net.model.ConferenceRes
import com.cysavan.hileiaps.utils.DebugUtils

class ExitConferenceFailed(private val conferenceConfig: ConferenceConfig) : (AppException) -> Unit {
    override fun invoke(it: AppException) {
        if (MiriRenPS.state != PSState.CalleeConferenceExit) return
        if (MiriRenPS.pauseMark) {
            // wantedConferences must hold at least one entry here, because removeAt(0) throws on
            // an empty list.
            conferenceConfig.wantedConferences.removeAt(0)
            // For example, with three entries one is removed and the former second becomes
            // current, with the state set to refused.
            if (conferenceConfig.wantedConferences.size > 0) {
                conferenceConfig.currentConference =
                    conferenceConfig.wantedConferences[0]
                MiriRenPS.instance.calleeCancelState =
                    ConferenceUserState.ConferenceUserStateRefused
            } else {
                DebugUtils.logI("CalleeExitConference", 2)
                CalleeRequest.clear()
                conferenceConfig.currentConference =
                    ConferenceRes()
                MiriRenPS.externalConfig.autoAnswerMode = false
                MiriRenPS.conferenceConfig.recoverConfig()
                MiriRenPS.cancelCode = ConferenceUserState.ConferenceUserStateCreate
                MiriRenPS.pauseMark = false
                MiriRenPS.instance.changeState(PSState.MainPaused)
            }
        } else {
            MiriRenPS.conferenceConfig.currentConference = ConferenceRes()
            DebugUtils.logI("CalleeExitConference", 2)
            // The state is assigned directly here, while the paused branch goes through
            // changeState.
            MiriRenPS.instance.state = PSState.CalleeLeiaAccountReleasing
        }
    }
}
