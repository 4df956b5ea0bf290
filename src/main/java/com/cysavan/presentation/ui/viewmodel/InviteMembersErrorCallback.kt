/*
 * Handles a failed member invite by posting a failed UpdateUiState to inviteMemberLiveData,
 * carrying the invited member numbers and the error message.
 */
package com.cysavan.presentation.ui.viewmodel

import com.cysavan.hileiaps.manager.data.UpdateUiState
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.net.model.AddMemberResponse

internal class InviteMembersErrorCallback(
    private val memberNos: String,
    private val viewModel: InCallViewModel,
) : Function1<AppException, Unit> {
    override fun invoke(it: AppException) {
        val updateUiState = UpdateUiState<AddMemberResponse?>(
            false,
            AddMemberResponse(memberNos = memberNos),
            it.errorMsg,
        )
        // postValue lets this handler run from any thread.
        viewModel.inviteMemberLiveData.postValue(updateUiState)
    }
}
