/*
 * Handles the server reply to the apply-conference request and picks the next call state from
 * retCode. A retCode of 0 with a conference stores that conference and moves on to adding members.
 * Code 1004 and any other code report a failure, then either release the account or cancel the
 * existing conference. A pending hangup only clears its flag and releases the account, without
 * reporting anything.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.ConferenceUserState
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.manager.event.CallEventCore
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.ConferenceResponse
import com.cysavan.publiclib.utils.LeiaBoxUtils

internal object CallerRequestApplyConference2 : Function1<ApiResponse<ConferenceResponse>, Unit> {
    override fun invoke(it: ApiResponse<ConferenceResponse>) {
        // Replies that arrive once the state has left CallerConferenceApply are dropped.
        if (MiriRenPS.state != PSState.CallerConferenceApply) {
            return
        }
        if (!MiriRenPS.getConferenceConfig().hangup) {
            if (it.retCode == 0 && it.data?.conference != null) {
                MiriRenPS.getConferenceConfig().currentConference=it.data!!.conference!!
                // beCaller must hold at least one entry, because its first userID goes into the
                // dialing event with the new conference id.
                EventManager.callStateDialing(it.data?.conference?.id, MiriRenPS.getConferenceConfig().beCaller[0].userID)
                MiriRenPS.instance.state=PSState.CallerConferenceAddMember
            } else if (it.retCode == 1004) {
                if (it.data == null) {
                    MiriRenPS.instance.state=PSState.CallerLeiaAccountReleasing
                } else if (it.data?.conference!=null) {
                    // Only the id is copied into the existing currentConference object, and a null
                    // id becomes -1 before the caller-side cancel is started.
                    MiriRenPS.getConferenceConfig().currentConference.id=it.data?.conference?.id?: -1
                    MiriRenPS.instance.setCallerCancelState(ConferenceUserState.ConferenceUserStateTerminate)
                } else {
                    MiriRenPS.instance.state=PSState.CallerLeiaAccountReleasing
                }
                val message = String.format(LeiaBoxUtils.getContext().getString(R.string.exception_message_apply_conference), LeiaBoxUtils.getContext().getString(
                        R.string.exception_conference_is_existed
                ))
                ErrorEventManager.sendNetworkTips(12007)
                EventManager.callStateCancelled(reason = 3)
                CallEventCore.sendFailMessage(message)
            } else {
                val message = String.format(LeiaBoxUtils.getContext().getString(R.string.exception_message_apply_conference),it.comment)
                ErrorEventManager.sendNetworkTips(12008)
                EventManager.callStateCancelled(reason = 3)
                MiriRenPS.instance.state=PSState.CallerLeiaAccountReleasing
                CallEventCore.sendFailMessage(message)
            }
        } else {
            MiriRenPS.getConferenceConfig().hangup=false
            MiriRenPS.instance.state=PSState.CallerLeiaAccountReleasing
        }
    }
}
