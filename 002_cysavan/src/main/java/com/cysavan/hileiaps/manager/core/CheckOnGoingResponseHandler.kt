/*
 * Decides from the server's answer to the ongoing-conference check whether an outgoing call may go
 * ahead. Only the first returned conference is examined. The current number is looked up among
 * that conference's members, and the member's uuid is compared with the device id held in the
 * shared Ref. Depending on the match and the conference state, it does one of three things: lets
 * MiriRenPS start the call, marks a leftover conference for release, or ends the call with the
 * other-device-calling error.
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

/**
 * deviceId.element is read each time invoke runs, so it must be set before the response is
 * handled.
 */
internal class CheckOnGoingResponseHandler(private val deviceId: Ref.ObjectRef<String>) : (CheckConferenceResponse?) -> Unit {
    override fun invoke(it: CheckConferenceResponse?) {
        //检查状态不是 发起会议\在线，就不用处理了
        if (MiriRenPS.state != PSState.CallerConferenceCheckOnGoing) {
            return
        }

        // A null response, an empty item list, a first id of -1 or an empty member list all count
        // as no live conference, and the call goes ahead.
        if (it != null && it.items.isNotEmpty() && it.items[0].id != -1 && it.items[0].members.isNotEmpty()) {

            val findItem = it.items[0].members.find {
                MiriRenPS.currentNo == it.memberID
            }
            //是否查到当前设备在线
            if (findItem != null && !ExtUtils.isNullString(findItem.uuid)) {
                // A uuid equal to this device's id means the conference is torn down here. A
                // different uuid ends the call with error 12020 and the other-device message.
                if (!ExtUtils.isNullString(deviceId.element) && findItem.uuid == deviceId.element) {

                    // State 2 sets PSState.CalleeConferenceEndTalking. Any other state only sets
                    // callerCancelState and leaves the main state unchanged.
                    if (it.items[0].state == 2) {
                        //当前被叫方在通讯流程中，我们要挂断
                        MiriRenPS.conferenceConfig.waitingForCall = true
                        MiriRenPS.conferenceConfig.currentConference = ConferenceRes(it.items[0].id)
                        MiriRenPS.instance.state = PSState.CalleeConferenceEndTalking
                    } else {
                        //可能是上次通信没有正常释放，这里我们主动释放打开的会议
                        MiriRenPS.conferenceConfig.waitingForCall = true
                        MiriRenPS.conferenceConfig.currentConference = ConferenceRes(it.items[0].id)
                        MiriRenPS.instance.callerCancelState = ConferenceUserState.ConferenceUserStateSystemError
                    }
                } else {
                    ErrorEventManager.sendErrorMessage(12020, R.string.exception_message_other_device_calling)
                    MiriRenPS.instance.state = PSState.CallerConferenceEnd
                    val s = LeiaBoxUtils.context.getString(R.string.exception_message_other_device_calling)
                    CallEventCore.sendFailMessage(s)
                }
            } else if (findItem != null && ExtUtils.isNullString(findItem.uuid)) {
                // 有会议但是用户没有uuid，这也需要通过客户端清除会议
                if (it.items[0].state == 2) {
                    //当前被叫方在通讯流程中，我们要挂断
                    MiriRenPS.conferenceConfig.waitingForCall = true
                    MiriRenPS.conferenceConfig.currentConference = ConferenceRes(it.items[0].id)
                    MiriRenPS.instance.state = PSState.CalleeConferenceEndTalking
                } else {
                    //可能是上次通信没有正常释放，这里我们主动释放打开的会议
                    MiriRenPS.conferenceConfig.waitingForCall = true
                    MiriRenPS.conferenceConfig.currentConference = ConferenceRes(it.items[0].id)
                    MiriRenPS.instance.callerCancelState = ConferenceUserState.ConferenceUserStateSystemError
                }

            } else {
                // 找到了会议，但是会议中没有当前设备，继续呼叫流程
                MiriRenPS.instance.state = PSState.CallerConferenceStart
            }
        } else {
            //未找到当前被叫方的真正在线的会议,这种情况继续呼叫流程
            MiriRenPS.instance.state = PSState.CallerConferenceStart
        }
    }
}
