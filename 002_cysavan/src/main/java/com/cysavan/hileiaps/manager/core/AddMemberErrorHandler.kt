/*
 * Handles a failed add-members request for a caller conference, but only while the state is still
 * CallerConferenceAddMember. A pending hangup is consumed silently; otherwise the failure is
 * reported through a network tip, a network-exception event, a cancelled event and a fail message.
 * Both paths end with cancelCode set to terminate and the state moved to CallerConferenceCancel.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.ConferenceUserState
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.manager.event.CallEventCore
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils

internal object AddMemberErrorHandler : (AppException) -> Unit {
    override fun invoke(it: AppException) {
        // A late error that arrives after the flow has moved to any other state is ignored, so it
        // cannot override the newer state.
        if (MiriRenPS.state != PSState.CallerConferenceAddMember) {
            return
        }
        if (MiriRenPS.conferenceConfig.hangup) {
            // The hangup flag is cleared here so it is consumed only once. A hangup during the
            // request suppresses all error reporting.
            MiriRenPS.conferenceConfig.hangup = false
            DebugUtils.logI(
                    "CallerConferenceAddMember hangup",
                    3
            )
        } else {
            // The server's errorMsg is placed into the localized add-members failure template.
            val message = String.format(
                    LeiaBoxUtils.getContext().getString(R.string.exception_message_add_members),
                    it.errorMsg
            )
            ErrorEventManager.sendNetworkTips(12015)
            EventManager.netWorkException(
                    "addMembers",
                    it.errCode,
                    it.errorMsg
            )
            EventManager.callStateCancelled(
                    MiriRenPS.conferenceId,
                    4
            )
            CallEventCore.sendFailMessage(message)
        }
        DebugUtils.logI(
                "CallerConferenceAddMember",
                3
        )
        MiriRenPS.cancelCode = ConferenceUserState.ConferenceUserStateTerminate
        MiriRenPS.instance.state = PSState.CallerConferenceCancel
    }
}
