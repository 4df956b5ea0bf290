/*
 * Turns the response of the ongoing-conference check into a state change on the given BaseSDK.
 * Only the first item is examined, and only when its id is not -1 and it has members. The member
 * whose memberID equals MiriRenPS.currentNo decides the path: a uuid equal to deviceId, or no uuid
 * at all, leads to a branch on the item's state, and every other case sets CalleeConferenceEnd.
 * deviceId is a shared mutable reference read at invoke time, so it holds whatever
 * CheckSelfInConferenceProvider or another writer stored in the same Ref before the response
 * arrived.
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

class CheckSelfInConferenceHandler(private val deviceId: Ref.ObjectRef<String>, private val sdk: BaseSDK) :
    (CheckConferenceResponse?) -> Unit {
    override fun invoke(it: CheckConferenceResponse?) {
        if (it != null && it.items.isNotEmpty()) {
            // An id of -1 is handled like an empty response and ends with CalleeConferenceEnd.
            if (it.items[0].id != -1) {
                if (it.items[0].members.isNotEmpty()) {
                    // find returns the first member whose memberID equals the current number, or
                    // null; null falls through to the final else.
                    val otherMember = it.items[0].members.find { member -> MiriRenPS.currentNo == member.memberID }
                    if (otherMember != null && !ExtUtils.isNullString(otherMember.uuid)) {
                        if (!ExtUtils.isNullString(deviceId.element) && otherMember.uuid == deviceId.element) {
                            // States 1 and 2 both store a ConferenceRes carrying only the item's
                            // id as the current conference before notifying the SDK; any other
                            // state sets CalleeLeiaAccountReleasing and stores nothing.
                            when (it.items[0].state) {
                                1 -> {
                                    MiriRenPSManager.CONFERENCE_CONFIG.setCurrentConference(
                                        ConferenceRes(id = it.items[0].id)
                                    )
                                    sdk.setCallerCancelState(ConferenceUserState.ConferenceUserStateSystemError)
                                }
                                2 -> {
                                    MiriRenPSManager.CONFERENCE_CONFIG.setCurrentConference(
                                        ConferenceRes(id = it.items[0].id)
                                    )
                                    sdk.setState(PSState.CalleeConferenceEndTalking)
                                }
                                else -> {
                                    sdk.setState(PSState.CalleeLeiaAccountReleasing)
                                }
                            }
                        } else {
                            // Reached when deviceId is blank or the member's uuid differs from it.
                            sdk.setState(PSState.CalleeConferenceEnd)
                        }
                    } else if (otherMember != null && ExtUtils.isNullString(otherMember.uuid)) {
                        when (it.items[0].state) {
                            1 -> {
                                MiriRenPSManager.CONFERENCE_CONFIG.setCurrentConference(
                                    ConferenceRes(id = it.items[0].id)
                                )
                                sdk.setCallerCancelState(ConferenceUserState.ConferenceUserStateSystemError)
                            }
                            2 -> {
                                MiriRenPSManager.CONFERENCE_CONFIG.setCurrentConference(
                                    ConferenceRes(id = it.items[0].id)
                                )
                                sdk.setState(PSState.CalleeConferenceEndTalking)
                            }
                            else -> {
                                sdk.setState(PSState.CalleeLeiaAccountReleasing)
                            }
                        }
                    } else {
                        sdk.setState(PSState.CalleeConferenceEnd)
                    }
                } else {
                    sdk.setState(PSState.CalleeConferenceEnd)
                }
            } else {
                sdk.setState(PSState.CalleeConferenceEnd)
            }
        } else {
            sdk.setState(PSState.CalleeConferenceEnd)
        }
    }
}
