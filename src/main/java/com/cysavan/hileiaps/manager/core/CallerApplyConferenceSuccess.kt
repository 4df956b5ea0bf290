/*
 * Handles the conference-apply response while the state is CallerConferenceApply. A pending
 * hangup, a 1004 without a conference, or any other failure releases the account; success stores
 * the conference, reports dialing to the first callee and moves on to adding members. A 1004 that
 * carries a conference records its id and cancels it with the terminate code. The 1004 path
 * reports tip 12007; other failures report 12008, and both report end code 3.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.ConferenceUserState
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.manager.event.CallEventCore
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.ConferenceResponse
import com.cysavan.publiclib.utils.LeiaBoxUtils.getContext

internal val applyConferenceSuccess: (it: ApiResponse<ConferenceResponse>) -> Unit = {
    if (MiriRenPS.state == PSState.CallerConferenceApply) {
        if (MiriRenPS.conferenceConfig.isHangup) {
            MiriRenPS.conferenceConfig.isHangup = false
            MiriRenPS.instance.setState(PSState.CallerLeiaAccountReleasing)
        } else if (it.retCode == 0 && (it.data != null) && (it.data!!.conference != null)) {
            MiriRenPS.conferenceConfig.currentConference = it.data!!.conference!!
            // beCaller[0] is read without a check, so the callee list must be non-empty before
            // this response arrives.
            EventManager.callStateDialing(it.data?.conference?.id, MiriRenPS.conferenceConfig.beCaller[0].userID)
            MiriRenPS.instance.setState(PSState.CallerConferenceAddMember)
        } else if (it.retCode == 1004) {// 多次呼叫会议存在
            if (it.data != null && it.data?.conference != null) {
                // Only the id is written into the existing currentConference, so its other fields
                // keep their earlier values; a null id becomes -1.
                MiriRenPS.conferenceConfig.currentConference.id = it.data?.conference?.id ?: -1
                // This sends the flow through the cancel request with the terminate code, instead
                // of straight to account release as in the branch below.
                MiriRenPS.instance.setCallerCancelState(ConferenceUserState.ConferenceUserStateTerminate)
            } else {
                MiriRenPS.instance.setState(PSState.CallerLeiaAccountReleasing)
            }
            val message = String.format(getContext().getString(R.string.exception_message_apply_conference),
                getContext().getString(R.string.exception_conference_is_existed))
            ErrorEventManager.sendNetworkTips(12007)
            EventManager.callStateCancelled(endCode = 3)
            CallEventCore.sendFailMessage(message)
        } else {
            val message = String.format(getContext().getString(R.string.exception_message_apply_conference),
                it.comment)
            ErrorEventManager.sendNetworkTips(12008)
            EventManager.callStateCancelled(endCode = 3)
            MiriRenPS.instance.setState(PSState.CallerLeiaAccountReleasing)
            CallEventCore.sendFailMessage(message)
        }
    }
}
