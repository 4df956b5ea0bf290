/*
 * Handles a failed enter-conference call while the state is CalleeConferenceEnter. A pending
 * hangup turns the failure into a refusal. Otherwise it reports a network tip, a declined call
 * state, a system-error cancel state, a network-exception event and a formatted failure message.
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

internal object EnterConferenceFailure : (AppException) -> Unit {
    override fun invoke(it: AppException) = Unit.run {
        // The log line runs before the state check, so it appears even when the failure is
        // ignored.
        DebugUtils.logI("CalleeEnterConference", 3)
        if (MiriRenPS.state != PSState.CalleeConferenceEnter) return@run
        // A hangup requested during entry takes priority. The flag is consumed, so a later failure
        // is reported normally.
        if (MiriRenPS.conferenceConfig.hangup) {
            MiriRenPS.conferenceConfig.hangup = false
            MiriRenPS.instance.calleeCancelState = ConferenceUserState.ConferenceUserStateRefused
            return@run
        }
        // The resource string's format placeholder receives the server's error message.
        val errorMsg = String.format(
            LeiaBoxUtils.getContext().getString(R.string.exception_message_enter_conference),
            it.errorMsg
        )
        ErrorEventManager.sendNetworkTips(11005)
        EventManager.callStateDeclined(
            MiriRenPS.conferenceConfig.currentConference.id,
            MiriRenPS.SDKConfig.currentInfo.no,
            3
        )
        // The cancel state is set only after the declined event is sent.
        MiriRenPS.instance.calleeCancelState = ConferenceUserState.ConferenceUserStateSystemError
        EventManager.netWorkException("enterConference", it.errCode, it.errorMsg)
        CallEventCore.sendFailMessage(errorMsg)
    }
}
