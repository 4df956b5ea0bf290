/*
 * Handles a successful enter-conference call while in CalleeConferenceEnter. A pending isHangup
 * flag is cleared and turned into a refused callee state. Otherwise needJoin chooses the next
 * state stored in MiriRenPSManager.STATE: JoinMeetingWaitingJoinConference when joining, or
 * CalleeConferenceWaitJoinConference for a callee.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.MiriRenPSManager
import com.cysavan.hileiaps.manager.enums.ConferenceUserState
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.utils.DebugUtils

object EnterConferenceSucceeded : (Any?) -> Unit {
    override fun invoke(it: Any?) {
        if (MiriRenPS.state != PSState.CalleeConferenceEnter) return
        if (MiriRenPS.conferenceConfig.isHangup) {
            // isHangup is cleared first, so a later enter does not repeat the refusal.
            MiriRenPS.conferenceConfig.isHangup = false
            MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateRefused)
        } else {
            MiriRenPSManager.STATE =
                if (MiriRenPS.conferenceConfig.needJoin) {
                    DebugUtils.logI("Join EnterConference channelId:${MiriRenPS.conferenceConfig.roomId}")
                    PSState.JoinMeetingWaitingJoinConference
                } else {
                    DebugUtils.logI("Callee EnterConference", 2)
                    PSState.CalleeConferenceWaitJoinConference
                }
        }
    }
}
