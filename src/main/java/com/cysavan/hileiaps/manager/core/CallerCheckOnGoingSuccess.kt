/*
 * Decides how a new outgoing call starts from the server's list of ongoing conferences, acting
 * only in CallerConferenceCheckOnGoing. Only the first item is examined. If it is missing, has id
 * -1, has no members, or does not list the current number, a new conference starts. If the current
 * number is a member whose uuid is empty or equals this device's GUID, that conference is recorded
 * by id and closed. A different uuid means another device holds it, and the call ends with error
 * 12020.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.ConferenceUserState
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.manager.event.CallEventCore
import com.cysavan.hileiaps.net.model.CheckConferenceResponse
import com.cysavan.hileiaps.net.model.ConferenceRes
import com.cysavan.hileiaps.utils.ExtUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlin.jvm.internal.Ref

internal class CallerCheckOnGoingSuccess(private val deviceId: Ref.ObjectRef<String>)  : Function1<CheckConferenceResponse?, Unit> {
    override fun invoke(it: CheckConferenceResponse?) {
        if (MiriRenPS.state != PSState.CallerConferenceCheckOnGoing) {
            return
        }
        // Example: items = [{id = -1, ...}] starts a new conference, and a null response does the
        // same, so an empty body is not treated as an error.
        if (it == null || it.items.isEmpty() || it.items[0].id == -1 || it.items[0].members.isEmpty()) {
            MiriRenPS.instance.setState(PSState.CallerConferenceStart)
        } else {
            // 当前会话中有我
            val currentMember=it.items[0].members.firstOrNull { member ->
                MiriRenPS.currentNo == member.memberID
            }
            // The member is matched by memberID against currentNo; when several match, firstOrNull
            // takes the first.
            if (currentMember != null&&!ExtUtils.isNullString(currentMember.uuid)) {
                // 是本机
                if (!ExtUtils.isNullString(deviceId.element) && currentMember.uuid == deviceId.element) {
                    // State 2 goes to CalleeConferenceEndTalking; any other value goes to
                    // setCallerCancelState with the system-error code.
                    if (it.items[0].state == 2) {
                        // 通话中。
                        MiriRenPS.conferenceConfig.waitingForCall=true
                        // A fresh ConferenceRes carries only the id, so its other fields take
                        // their defaults; both fields are set before setState, so the new state
                        // already sees them.
                        MiriRenPS.conferenceConfig.currentConference = ConferenceRes(id = it.items[0].id)
                        MiriRenPS.instance.setState(PSState.CalleeConferenceEndTalking)
                    } else {
                        // 响铃中。
                        MiriRenPS.conferenceConfig.waitingForCall=true
                        MiriRenPS.conferenceConfig.currentConference = ConferenceRes(id = it.items[0].id)
                        MiriRenPS.instance.setCallerCancelState(ConferenceUserState.ConferenceUserStateSystemError)
                    }
                } else {
                    // 其他设备
                    ErrorEventManager.sendErrorMessage(12020, R.string.exception_message_other_device_calling)
                    // Ending here leaves the other device's conference untouched and reports the
                    // failure both as error 12020 and through the fail callback.
                    MiriRenPS.instance.setState(PSState.CallerConferenceEnd)
                    CallEventCore.sendFailMessage(LeiaBoxUtils.getContext().getString(R.string.exception_message_other_device_calling))
                }
            } else if (currentMember != null && ExtUtils.isNullString(currentMember.uuid)) {
                // An empty uuid cannot be compared with the GUID, so it is handled like this
                // device's own conference, with the same two exits chosen by state.
                if (it.items[0].state == 2) {
                    // 通话中。
                    MiriRenPS.conferenceConfig.waitingForCall=true
                    MiriRenPS.conferenceConfig.currentConference = ConferenceRes(id = it.items[0].id)
                    MiriRenPS.instance.setState(PSState.CalleeConferenceEndTalking)
                } else {
                    // 响铃中。
                    MiriRenPS.conferenceConfig.waitingForCall=true
                    MiriRenPS.conferenceConfig.currentConference = ConferenceRes(id = it.items[0].id)
                    MiriRenPS.instance.setCallerCancelState(ConferenceUserState.ConferenceUserStateSystemError)
                }
            } else {
                // 新建会议
                MiriRenPS.instance.setState(PSState.CallerConferenceStart)
            }
        }
    }
}
