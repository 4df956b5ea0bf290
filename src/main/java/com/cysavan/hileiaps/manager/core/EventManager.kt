/*
 * Turns call-flow events into host notifications. Each public function fixes the PSConferenceState
 * and fills only the MessageEntity fields that state uses, leaving the rest at post's defaults of
 * empty strings and reason 0. CallerStartConferenceRequest calls callStateTalking while building
 * its request. CallerCheckOnGoingError calls netWorkException before it moves the state to
 * CallerConferenceEnd.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.data.MessageEntity
import com.cysavan.hileiaps.manager.data.NetworkErrorMessage
import com.cysavan.hileiaps.manager.data.QRCodeResult
import com.cysavan.hileiaps.manager.enums.PSConferenceState
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.publiclib.event.CysavanEvent

/**
 * Reports the call's states to the host: each is a MessageEntity (messageID = PSConferenceState
 * value) posted on CysavanEvent; request failures are NetworkErrorMessage, scans QRCodeResult.
 */
object EventManager {

    /**
     * Logs the message and then posts it. A null conferenceId becomes -1, so
     * callStateCancelled(null, endCode = 3) posts conferenceId -1 with reason 3.
     */
    private fun post(state: PSConferenceState, conferenceId: Int?, callerID: String = "", calleeID: String = "",
                     calleeIDs: String = "", reason: Int = 0) {
        val message = MessageEntity(state.value, conferenceId ?: -1, callerID, calleeID, calleeIDs, reason)
        DebugUtils.logI("EventManager:$message", 1)
        CysavanEvent.get().post(message)
    }

    fun callStateDialing(conferenceId: Int?, calleeID: String) =
        post(PSConferenceState.PSCallStateDialing, conferenceId, calleeID = calleeID)

    /**
     * The default conferenceId is MiriRenPS.conferenceId, read at each call because Kotlin
     * evaluates default arguments at call time.
     */
    fun callStateCancelled(conferenceId: Int? = MiriRenPS.conferenceId, endCode: Int, calleeIDs: String = "") =
        post(PSConferenceState.PSCallStateCancelled, conferenceId, calleeIDs = calleeIDs, reason = endCode)

    fun callStateDeclined(conferenceId: Int, userNo: String, endCode: Int) =
        post(PSConferenceState.PSCallStateDeclined, conferenceId, calleeID = userNo, reason = endCode)

    /**
     * Only the conference id is set, so callerID, calleeID and calleeIDs are empty and reason is
     * 0.
     */
    fun callStateTalking(conferenceId: Int) = post(PSConferenceState.PSCallStateTalking, conferenceId)

    fun callStateFinished(conferenceId: Int) = post(PSConferenceState.PSCallStateFinished, conferenceId)

    fun callStateStopped(conferenceId: Int, endCode: Int) =
        post(PSConferenceState.PSCallStateStopped, conferenceId, reason = endCode)

    fun callStateIncoming(conferenceId: Int, callerID: String) =
        post(PSConferenceState.PSCallStateIncoming, conferenceId, callerID = callerID)

    fun callStateAccept(conferenceId: Int, callerID: String) =
        post(PSConferenceState.PSCallStateAccept, conferenceId, callerID = callerID)

    fun callAddMember(conferenceId: Int, calleeIDs: String) =
        post(PSConferenceState.PSCallAddMember, conferenceId, calleeIDs = calleeIDs)

    fun callJoinByCode(conferenceId: Int) = post(PSConferenceState.PSCallJoinByCode, conferenceId)

    fun callAddMemberFail(conferenceId: Int, userNo: String, endCode: Int) =
        post(PSConferenceState.PSCallAddMemberFail, conferenceId, calleeID = userNo, reason = endCode)

    /** A callee that no sniff reached in time: an add-member failure with reason 4 (offline). */
    fun callMemberOffline(conferenceId: Int) =
        post(PSConferenceState.PSCallAddMemberFail, conferenceId, reason = 4)

    /**
     * An accepting callee is reported as PSCallMemberReady, with the member in calleeIDs rather
     * than calleeID.
     */
    fun calleeAcceptConference(conferenceId: Int, member: String) =
        post(PSConferenceState.PSCallMemberReady, conferenceId, calleeIDs = member)

    /**
     * Logs at error level and posts a NetworkErrorMessage instead of a MessageEntity, so no
     * conference id travels with it.
     */
    fun netWorkException(apiName: String, errorCode: Int, errorMessage: String) {
        DebugUtils.loge("netWorkException $apiName:$errorCode,$errorMessage", 1)
        CysavanEvent.get().post(NetworkErrorMessage(apiName, errorCode, errorMessage))
    }

    /**
     * Unlike the other events, this one is posted without logging.
     */
    fun qrCodeResult(result: String) = CysavanEvent.get().post(QRCodeResult(result))
}
