/*
 * Handles a failed enter-conference call, but only while the callee is in CalleeConferenceEnter.
 * If a hangup is pending, the failure becomes a plain refusal. Otherwise it builds a localized
 * message and sends a network tip, a declined call state and the exception details. It then marks
 * the callee as a system error and passes the message to CallEventCore.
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

object EnterConferenceFailed : (AppException) -> Unit {
    override fun invoke(it: AppException) {
        DebugUtils.logI("CalleeEnterConference", 3)
        // Replies that arrive after the state machine has moved on are ignored, so they cannot
        // change the state.
        if (MiriRenPS.state != PSState.CalleeConferenceEnter) return
        if (MiriRenPS.conferenceConfig.hangup) {
            // The flag is cleared before the refusal is set, so a later attempt does not see it.
            MiriRenPS.conferenceConfig.hangup = false
            MiriRenPS.instance.calleeCancelState = ConferenceUserState.ConferenceUserStateRefused
        } else {
            val errorMsg = String.format(
                LeiaBoxUtils.getContext().getString(R.string.exception_message_enter_conference),
                it.errorMsg
            )
            ErrorEventManager.sendNetworkTips(11005)
            EventManager.callStateDeclined(
                MiriRenPS.conferenceConfig.currentConference.id, MiriRenPS.sdkConfig.currentInfo.no,
                3
            )
            MiriRenPS.instance.calleeCancelState = ConferenceUserState.ConferenceUserStateSystemError
            EventManager.netWorkException("enterConference", it.errCode, it.errorMsg)
            CallEventCore.sendFailMessage(errorMsg)
        }
    }
}
