/*
 * Wraps a member-invite request as a no-argument function, so the API call is built only when
 * invoke runs and the caller can defer or repeat it.
 */
package com.cysavan.presentation.ui.viewmodel

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.AddMemberResponse
import com.cysavan.hileiaps.net.model.ApiResponse

import io.reactivex.Observable

internal class InviteMembersRequest(
    private val memberNos: String,
    private val stringMap: String,
) : Function0<Observable<ApiResponse<AddMemberResponse>>> {
    override fun invoke(): Observable<ApiResponse<AddMemberResponse>> {
        // The conference id and own number are read at invoke time, not at construction.
        return apiService.inviteMembers(
            MiriRenPS.conferenceConfig.currentConference.id.toString(),
            MiriRenPS.sdkConfig.currentInfo.no,
            memberNos,
            stringMap,
        )
    }
}
