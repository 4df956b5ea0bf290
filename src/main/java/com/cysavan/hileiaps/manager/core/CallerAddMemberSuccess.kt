/*
 * Decides how a caller's conference continues once the add-member call answers. After the hangup
 * check, a failed or empty response cancels the conference. Otherwise each returned member is
 * sorted by its code into an invited list or an already-busy list, and the two lists decide the
 * outcome. Every failing outcome sends a tip or error code, a cancel event and a fail message, and
 * moves toward cancel. One or more invited members move the state to
 * CallerConferenceWaitingMember.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.ConferenceUserState
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.manager.event.CallEventCore
import com.cysavan.hileiaps.net.model.AddMemberResponse
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.publiclib.utils.StringUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils

/**
 * Success callback for the add-member request. It acts only while the state is still
 * CallerConferenceAddMember, so a response that arrives after the state has moved on is dropped.
 */
internal object CallerAddMemberSuccess : (ApiResponse<AddMemberResponse>) -> Unit {
    override fun invoke(it: ApiResponse<AddMemberResponse>) {
        if (MiriRenPS.state != PSState.CallerConferenceAddMember) return
        // A pending hangup overrides the response. The flag is cleared so it is consumed once, and
        // only callerCancelState is set, with no fail message or cancel event.
        if (MiriRenPS.conferenceConfig.isHangup) {
            MiriRenPS.conferenceConfig.isHangup = false
            DebugUtils.logI("CallerConferenceAddMember hangup", 1)
            MiriRenPS.instance.setCallerCancelState(ConferenceUserState.ConferenceUserStateTerminate)
            return
        }
        // Only retCode 0 with non-null data reaches the per-member checks; any other code, or null
        // data, goes to the final else branch.
        if (it.retCode == 0 && it.data != null) {
            val data = it.data?.result
            // A success code with a null or empty result list still counts as a failure: the
            // conference is cancelled with the terminate code.
            if (data.isNullOrEmpty()) {
                val messageHead =
                    LeiaBoxUtils.context.getString(R.string.exception_message_add_members)
                val errorMessage = LeiaBoxUtils.context.getString(R.string.exception_members_is_empty)
                val message = String.format(messageHead, errorMessage)
                ErrorEventManager.sendNetworkTips(12013)
                EventManager.callStateCancelled(MiriRenPS.conferenceId, 4)
                DebugUtils.logI("CallerConferenceAddMember", 2)
                MiriRenPS.cancelCode = ConferenceUserState.ConferenceUserStateTerminate
                MiriRenPS.instance.setState(PSState.CallerConferenceCancel)
                CallEventCore.sendFailMessage( message)
                return
            }
            // Members with a code other than 5001 or 0 land in neither list, so they count toward
            // no outcome.
            val inWaitingMembers = arrayListOf<String>()
            val inMeetingUserIds = arrayListOf<String>()
            // 5001: member is already in another meeting, 0: member was invited
            data.forEach { item ->
                when (item.code) {
                    5001 -> inMeetingUserIds.add(item.no)
                    0 -> inWaitingMembers.add(item.no)
                }
            }
            // Reached when every member had some other code. Unlike the empty-result case,
            // cancellation goes through setCallerCancelState instead of setting cancelCode and the
            // state directly.
            if (inWaitingMembers.isEmpty() && inMeetingUserIds.isEmpty()) { //发出去的结果都不是成功所有的
                val messageHead =
                    LeiaBoxUtils.context.getString(R.string.exception_message_add_members)
                val errorMessage =
                    LeiaBoxUtils.context.getString(R.string.exception_members_error_state)
                val message = String.format(messageHead, errorMessage)
                ErrorEventManager.sendNetworkTips(12011)
                EventManager.callStateCancelled(MiriRenPS.conferenceId, 4)
                DebugUtils.logI("CallerConferenceAddMember connectUsers and inMeetingUsers is Null", 2)
                MiriRenPS.instance.setCallerCancelState(ConferenceUserState.ConferenceUserStateTerminate)
                CallEventCore.sendFailMessage( message)
            } else if (inWaitingMembers.isEmpty() && inMeetingUserIds.isNotEmpty()) { //拉的人都在会议中
                val messageHead =
                    LeiaBoxUtils.context.getString(R.string.exception_message_add_members)
                val errorMessage =
                    LeiaBoxUtils.context.getString(R.string.exception_members_all_other_conference)
                val message = String.format(messageHead, errorMessage)
                val messageToast =
                    LeiaBoxUtils.context.getString(R.string.exception_message_add_member_talking)
                // 12012 both fills the toast template and is the code given to sendErrorMessage.
                val toastMessage = String.format(messageToast, 12012)
                ErrorEventManager.sendErrorMessage(12012, toastMessage)
                EventManager.callStateCancelled(MiriRenPS.conferenceId, 5, StringUtils.connectString(inMeetingUserIds))
                DebugUtils.logI("CallerConferenceAddMember", 2)
                MiriRenPS.instance.setCallerCancelState(ConferenceUserState.ConferenceUserStateTerminate)
                CallEventCore.sendFailMessage( message)
            } else if (inWaitingMembers.isNotEmpty()) {
                DebugUtils.logI("CallerConferenceAddMember", 1)
                KeepRequest.checkWaitingValid = true
                MiriRenPS.instance.changeState(PSState.CallerConferenceWaitingMember)
                // Resets the waiting counter so that the new waiting state starts counting from
                // zero.
                MiriRenPS.conferenceConfig.waitingCounter=0
            }
        } else {
            val messageHead =
                LeiaBoxUtils.context.getString(R.string.exception_message_add_members)
            // The server's comment fills the template. This is the only failure here that cancels
            // with ConferenceUserStateSystemError instead of terminate.
            val message = String.format(messageHead, it.comment)
            ErrorEventManager.sendNetworkTips(12014)
            EventManager.callStateCancelled(MiriRenPS.conferenceId, 4)
            DebugUtils.logI("CallerConferenceAddMember", 3)
            MiriRenPS.cancelCode = ConferenceUserState.ConferenceUserStateSystemError
            MiriRenPS.instance.setState(PSState.CallerConferenceCancel)
            CallEventCore.sendFailMessage( message)
        }
    }
}
