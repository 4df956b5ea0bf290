/*
 * Maps the ongoing-conference check to an sdk state. Only the first item counts. If it has an id
 * other than -1 and a non-empty member list, the current user's entry and its uuid decide the
 * outcome, and the item's state picks the transition. Everything else ends in CalleeConferenceEnd.
 */
package com.cysavan.hileiaps.manager.base

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.MiriRenPSManager
import com.cysavan.hileiaps.manager.enums.ConferenceUserState
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.net.model.CheckConferenceResponse
import com.cysavan.hileiaps.net.model.ConferenceRes
import com.cysavan.hileiaps.utils.ExtUtils
import kotlin.jvm.internal.Ref

internal class CheckSelfInConferenceSuccess(private val deviceId: Ref.ObjectRef<String>,
                                            private val sdk: BaseSDK):
    (CheckConferenceResponse?) -> Unit {

    override fun invoke(data: CheckConferenceResponse?) {
        data?.let {
            if (data.items.isNotEmpty()) {
                if (data.items[0].id != -1 && data.items[0].members.isNotEmpty()) {
                    val member =
                        data.items[0].members.filter { MiriRenPS.currentNo == it.memberID }
                            .firstOrNull()
                    if (member != null && !ExtUtils.isNullString(member.uuid)) {
                        // A non-empty uuid proceeds only when it equals the GUID stored in
                        // deviceId. A different uuid, or an empty stored GUID, leads to
                        // CalleeConferenceEnd.
                        if (!ExtUtils.isNullString(deviceId.element) && member.uuid == deviceId.element) {
                            // State 1 records the id and sets ConferenceUserStateSystemError.
                            // State 2 records the id and moves to CalleeConferenceEndTalking.
                            // Other states move to CalleeLeiaAccountReleasing without recording
                            // the id.
                            when(data.items[0].state) {
                                1-> {
                                    MiriRenPSManager.CONFERENCE_CONFIG.currentConference= ConferenceRes(id = data.items[0].id)
                                    sdk.setCallerCancelState(ConferenceUserState.ConferenceUserStateSystemError)
                                }
                                2-> {
                                    MiriRenPSManager.CONFERENCE_CONFIG.currentConference= ConferenceRes(id = data.items[0].id)
                                    sdk.setState(PSState.CalleeConferenceEndTalking)
                                }
                                else-> {   sdk.setState(PSState.CalleeLeiaAccountReleasing) }
                            }
                        } else {
                            sdk.setState(PSState.CalleeConferenceEnd)
                        }
                    } else if (member!=null&&ExtUtils.isNullString(member.uuid)){
                        when(data.items[0].state){
                            1-> {
                                MiriRenPSManager.CONFERENCE_CONFIG.currentConference= ConferenceRes(id = data.items[0].id)
                                sdk.setCallerCancelState(ConferenceUserState.ConferenceUserStateSystemError)
                            }
                            2-> {
                                MiriRenPSManager.CONFERENCE_CONFIG.currentConference= ConferenceRes(id = data.items[0].id)
                                sdk.setState(PSState.CalleeConferenceEndTalking)
                            }
                            else-> {   sdk.setState(PSState.CalleeLeiaAccountReleasing) }
                        }
                    }
                    else {
                        sdk.setState(PSState.CalleeConferenceEnd)
                    }
                    // Returning here skips the fallback below, which covers empty items or a first
                    // item with id -1 or no members.
                    return@let
                }
            }
            sdk.setState(PSState.CalleeConferenceEnd)

        } ?: kotlin.run {
            sdk.setState(PSState.CalleeConferenceEnd)
        }
    }

}
