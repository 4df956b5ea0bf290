/*
 * Handles a successful exit-conference call while in CalleeConferenceExit. With pauseMark set, it
 * removes the head of wantedConferences. If entries remain, the next one becomes current and the
 * callee is marked refused; if none remain, it clears callee data, restores the config, resets
 * cancelCode and pauseMark, and pauses. Without pauseMark, it resets the current conference and
 * moves on to account release.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.ConferenceUserState
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.net.model.ConferenceRes
import com.cysavan.hileiaps.utils.DebugUtils

class ExitConferenceSucceeded(private val conferenceConfig: ConferenceConfig) : (Any?) -> Unit {
    override fun invoke(it: Any?) {
        if (MiriRenPS.state != PSState.CalleeConferenceExit) return
        if (MiriRenPS.pauseMark) {
            // removeAt(0) throws if wantedConferences is empty, so the list must not be empty when
            // pauseMark is set.
            conferenceConfig.wantedConferences.removeAt(0)
            // For example, with two entries one is removed and the remaining one becomes
            // currentConference.
            if (conferenceConfig.wantedConferences.size > 0) {
                conferenceConfig.currentConference =
                    conferenceConfig.wantedConferences[0]
                MiriRenPS.instance.calleeCancelState =
                    ConferenceUserState.ConferenceUserStateRefused
            } else {
                DebugUtils.logI("CalleeExitConference", 1)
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
            DebugUtils.logI("CalleeExitConference", 1)
            MiriRenPS.instance.state = PSState.CalleeLeiaAccountReleasing
        }
    }
}
