/*
 * Error callback for a contact search that posts a failed ListDataUiState, with the exception's
 * message, the refresh flag and an empty list, to the view model.
 */
package com.cysavan.presentation.ui.viewmodel

import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.net.model.ListDataUiState

private class SearchContactListErrorHandler(
    private val isRefresh: Boolean,
    private val viewModel: SelectContactViewModel
) : (AppException) -> Unit {
    override fun invoke(exception: AppException) {
        val listDataUiState = ListDataUiState<ConfContact>(
            isSuccess = false,
            errMessage = exception.errorMsg,
            isRefresh = isRefresh,
            listData = arrayListOf()
        )
        viewModel.contactListLiveData.postValue(listDataUiState)
    }
}
