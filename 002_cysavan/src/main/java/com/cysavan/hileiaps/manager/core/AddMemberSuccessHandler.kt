/*
 * Processes the add-members response for a caller conference and decides whether the call goes on
 * to wait for members or is cancelled. It uses the same state guard and hangup check as the error
 * path. It then sorts the per-member results into a connected list and a
 * busy-in-another-conference list, and the mix of the two picks the branch. Each failure branch
 * sends a tip or error code, a cancelled event for the conference and a fail message. Only a
 * response with at least one connected member moves the state to CallerConferenceWaitingMember.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.MiriRenPSManager
import com.cysavan.hileiaps.manager.enums.ConferenceUserState
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.manager.event.CallEventCore
import com.cysavan.hileiaps.net.model.AddMemberResponse
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.hileiaps.utils.StringUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils

internal object AddMemberSuccessHandler : (ApiResponse<AddMemberResponse?>) -> Unit {
    override fun invoke(it: ApiResponse<AddMemberResponse?>) {
        // A response that arrives after the state has moved on is dropped without touching any
        // state.
        if (MiriRenPS.state != PSState.CallerConferenceAddMember) {
            return
        }
        if (MiriRenPS.conferenceConfig.hangup) {
            // A hangup during the request wins over the result. The flag is consumed and only
            // callerCancelState is set; the state is not changed here.
            MiriRenPS.conferenceConfig.hangup = false
            DebugUtils.logI(
                    "CallerConferenceAddMember hangup",
                    1
            )
            MiriRenPS.instance.callerCancelState = ConferenceUserState.ConferenceUserStateTerminate
        } else if (it.retCode == 0 && it.data != null) {
            val response = it.data!!
            if (response.result.isNotEmpty()) {
                // Results with any code other than 0 or 5001 go into neither list. For codes [0,
                // 5001, 7], each list gets one entry and the 7 is dropped.
                val connectUsers = ArrayList<String>()
                val inMeetingUserIds = ArrayList<String>()

                // Code 5001 marks a member that is already in another conference
                for (item in response.result) {
                    if (item.code == 5001) {
                        inMeetingUserIds.add(item.no)
                    } else if (item.code == 0) {
                        connectUsers.add(item.no)
                    }
                }
                // This is reached when every result carried an unrecognised code, for example when
                // all codes are 7.
                if (connectUsers.isEmpty() && inMeetingUserIds.isEmpty()) {
                    val message = String.format(
                            LeiaBoxUtils.getContext().getString(R.string.exception_message_add_members),
                            LeiaBoxUtils.getContext().getString(R.string.exception_members_error_state)
                    )
                    ErrorEventManager.sendNetworkTips(12011)
                    EventManager.callStateCancelled(
                            MiriRenPS.conferenceId,
                            4
                    )
                    DebugUtils.logI(
                            "CallerConferenceAddMember connectUsers and inMeetingUsers is Null",
                            2
                    )
                    MiriRenPS.instance.callerCancelState =
                            ConferenceUserState.ConferenceUserStateTerminate
                    CallEventCore.sendFailMessage(message)
                } else if (connectUsers.isEmpty() && inMeetingUserIds.isNotEmpty()) {
                    val message = String.format(
                            LeiaBoxUtils.getContext().getString(R.string.exception_message_add_members),
                            LeiaBoxUtils.getContext().getString(R.string.exception_members_all_other_conference)
                    )
                    val toastMessage = String.format(
                            LeiaBoxUtils.getContext().getString(R.string.exception_message_add_member_talking),
                            12012
                    )
                    ErrorEventManager.sendErrorMessage(
                            12012,
                            toastMessage
                    )
                    EventManager.callStateCancelled(
                            MiriRenPS.conferenceId,
                            5,
                            StringUtils.connectString(inMeetingUserIds)
                    )
                    DebugUtils.logI(
                            "CallerConferenceAddMember",
                            2
                    )
                    MiriRenPS.instance.callerCancelState =
                            ConferenceUserState.ConferenceUserStateTerminate

                    CallEventCore.sendFailMessage(message)
                } else if (!connectUsers.isEmpty()) {
                    DebugUtils.logI(
                            "CallerConferenceAddMember",
                            1
                    )
                    // The waiting check is switched on, and sniffCount and waitingCounter are
                    // reset to 0 around the switch to CallerConferenceWaitingMember, so the
                    // waiting phase starts its counts from zero.
                    KeepRequest.checkWaitingValid = true
                    MiriRenPSManager.CONFERENCE_CONFIG.sniffCount = 0
                    MiriRenPS.instance.changeState(PSState.CallerConferenceWaitingMember)
                    MiriRenPS.conferenceConfig.waitingCounter = 0
                }
            } else {
                // With retCode 0 but an empty result list, the conference ends with cancelCode
                // terminate and the state set directly to CallerConferenceCancel, unlike the
                // branches above, which set callerCancelState.
                val message =
                        String.format(LeiaBoxUtils.getContext().getString(R.string.exception_message_add_members),
                                LeiaBoxUtils.getContext().getString(R.string.exception_members_is_empty))
                ErrorEventManager.sendNetworkTips(12013)
                EventManager.callStateCancelled(
                        MiriRenPS.conferenceId,
                        4
                )
                DebugUtils.logI(
                        "CallerConferenceAddMember",
                        2
                )
                MiriRenPS.cancelCode = ConferenceUserState.ConferenceUserStateTerminate
                MiriRenPS.instance.state = PSState.CallerConferenceCancel
                CallEventCore.sendFailMessage(message)
            }

        } else {
            // A non-zero retCode or missing data lands here. The server's comment fills the
            // message, and cancelCode is the system-error value rather than terminate.
            val message =
                    String.format(LeiaBoxUtils.getContext().getString(R.string.exception_message_add_members),
                            it.comment)
            ErrorEventManager.sendNetworkTips(12014)
            EventManager.callStateCancelled(
                    MiriRenPS.conferenceId,
                    4
            )
            DebugUtils.logI(
                    "CallerConferenceAddMember",
                    3
            )
            MiriRenPS.cancelCode = ConferenceUserState.ConferenceUserStateSystemError
            MiriRenPS.instance.state = PSState.CallerConferenceCancel
            CallEventCore.sendFailMessage(message)
        }
    }
}
