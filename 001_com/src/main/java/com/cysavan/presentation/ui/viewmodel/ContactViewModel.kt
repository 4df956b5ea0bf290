/*
 * Loads the contact list page by page, 20 entries per page, and publishes each outcome to
 * contactListLiveData as a ListDataUiState. pageNo is the only paging state. A refresh resets it
 * and a non-null success advances it. A failure leaves it unchanged, so the next load asks for the
 * same page again. Requests are held in compositeDisposable, which is disposed when the view model
 * is cleared.
 */
package com.cysavan.presentation.ui.viewmodel

import androidx.lifecycle.ViewModel

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.hileiaps.net.model.ListDataUiState
import com.cysavan.hileiaps.utils.requestObservable
import com.cysavan.publiclib.utils.liveData.EventMutableLiveData

import io.reactivex.disposables.CompositeDisposable

class ContactViewModel : ViewModel() {

    /**
     * Multiplied by 20, this gives the next pageStart: after two loaded pages it is 2, so the next
     * request starts at 40.
     */
    private var pageNo = 0

    private val compositeDisposable = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }

    internal val contactListLiveData = EventMutableLiveData<ListDataUiState<ContactResponse>>()

    fun getContactList(isRefresh: Boolean) {
        if (isRefresh) {
            pageNo = 0
        }

        compositeDisposable.add(
            requestObservable({
                apiService.searchContact(
                    currentNo = MiriRenPS.currentNo,
                    key = "",
                    pageStart = "${pageNo * 20}",
                    pageSize = "20",
                )
            }, {
                // A null body posts nothing, so observers get no update and pageNo does not
                // advance.
                if (it != null) {
                    // After the increment pageNo counts loaded pages; with total 45, the third
                    // load gives 45 > 60, so no more pages.
                    pageNo++
                    val hasMore = it.total > pageNo * 20
                    val listState = ListDataUiState(
                        isSuccess = true,
                        isRefresh = isRefresh,
                        isEmpty = it.isEmpty(),
                        hasMore = hasMore,

                        isNeedLogin = isRefresh && it.isEmpty(),
                        listData = it.items
                    )
                    contactListLiveData.postValue(listState)
                }
            }, {
                // A failure posts an empty list with the error message and the same isRefresh
                // flag, so the observer can tell a failed refresh from a failed next page.
                val listState = ListDataUiState<ContactResponse>(
                    isSuccess = false,
                    isRefresh = isRefresh,
                    errorMsg = it.errorMsg,
                    listData = arrayListOf()
                )
                contactListLiveData.postValue(listState)
            }))
    }

    /**
     * Returns the same LiveData instance and does not start a load.
     */
    fun getContactList() = contactListLiveData
}
