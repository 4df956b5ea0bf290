package com.cysavan.hileiaps.net.api

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.core.AcceptMiriRenCallAction
import com.cysavan.hileiaps.manager.core.LoginMiriRenAccountEncrypted
import com.cysavan.hileiaps.manager.core.LoginMiriRenAccountWithPassword
import com.cysavan.hileiaps.manager.core.StopConferenceAddTagsRequest
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.ConferenceRes
import com.cysavan.hileiaps.net.model.MeetingTagEntity
import com.cysavan.hileiaps.net.model.UserResponse
import io.reactivex.Observable

/** The callee side's server and engine calls, for the current user and conference. */
object ApiManager {

    fun getConferenceDetail(conferenceId: Int): Observable<ApiResponse<ConferenceRes>> =
        apiService.getConferenceDetail(conferenceId.toString())

    /** The temporary engine account; a refused apply fails as an AppException. */
    fun applyAccount(deviceId: String): Observable<UserResponse> =
        apiService.applyAccount(MiriRenPS.currentNo, MiriRenPS.currentName).map {
            it.data?.user.takeIf { _ -> it.isSuccess } ?: throw AppException(it.retCode, it.comment, deviceId)
        }

    /**
     * Engine login: in AES mode account is the login JSON and password the key that seals it,
     * else the temporary account's mobile and the login password.
     */
    fun loginMiriRenAccount(account: String, password: String) {
        if (MiriRenPS.sdkConfig.aesMode) {
            LoginMiriRenAccountEncrypted(account, password).invoke()
        } else {
            LoginMiriRenAccountWithPassword.invoke()
        }
    }

    fun enterConference(conferenceId: Int): Observable<ApiResponse<Any>> =
        apiService.enterConference(MiriRenPS.currentNo, MiriRenPS.currentName, conferenceId.toString())

    fun startConference(conferenceId: Int): Observable<ApiResponse<Any>> = with(MiriRenPS.conferenceConfig) {
        apiService.startConference(conferenceId.toString(), MiriRenPS.currentNo, roomId, mSessionId, roomKey)
    }

    /** Accepts the engine session of the current conference (sessionId is that session). */
    fun acceptCall(sessionId: String) = AcceptMiriRenCallAction.invoke()

    fun stopConference(conferenceId: Int): Observable<ApiResponse<Any>> =
        apiService.stopConference(conferenceId.toString(), MiriRenPS.currentNo)

    fun exitConference(conferenceId: Int): Observable<ApiResponse<Any>> =
        apiService.exitConference(MiriRenPS.currentNo, conferenceId.toString())

    fun cancelConference(conferenceId: Int): Observable<ApiResponse<Any>> = apiService.cancelConference(
        conferenceId.toString(), MiriRenPS.currentNo, MiriRenPS.currentName, MiriRenPS.cancelCode.value
    )

    fun freeAccount(employeeNo: String): Observable<ApiResponse<Any>> = apiService.freeAccount(employeeNo)

    fun updateMeetingTag(meetingTag: MeetingTagEntity): Observable<ApiResponse<Any>> =
        StopConferenceAddTagsRequest(meetingTag).invoke()
}
