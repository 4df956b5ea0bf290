/*
 * Handles a failed add-members request for the caller's conference, acting only while the state is
 * still CallerConferenceAddMember. A pending hangup is consumed quietly; otherwise the failure
 * goes to the user, to network tip 12015, to a network-exception event and to a cancellation with
 * end code 4. Both paths set the terminate cancel code, which CallerCancelConferenceRequest later
 * reads, and move to CallerConferenceCancel.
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

internal object CallerAddMemberError : (AppException) -> Unit {
    override fun invoke(it: AppException) {
        // A failure that arrives after the state has moved on is dropped, so it cannot pull the
        // machine back.
        if (MiriRenPS.state != PSState.CallerConferenceAddMember) return
        if (MiriRenPS.conferenceConfig.isHangup) {
            MiriRenPS.conferenceConfig.isHangup = false
            DebugUtils.logI("CallerConferenceAddMember hangup", 3)
        } else {
            val messageHead =
                LeiaBoxUtils.context.getString(R.string.exception_message_add_members)
            val message = String.format(messageHead, it.errorMsg)
            ErrorEventManager.sendNetworkTips(12015)
            EventManager.netWorkException("addMembers", it.errCode, it.errorMsg)
            EventManager.callStateCancelled(MiriRenPS.conferenceId, 4)
            CallEventCore.sendFailMessage( message)
        }
        DebugUtils.logI("CallerConferenceAddMember", 3)
        MiriRenPS.cancelCode = ConferenceUserState.ConferenceUserStateTerminate
        MiriRenPS.instance.setState(PSState.CallerConferenceCancel)
    }
}
