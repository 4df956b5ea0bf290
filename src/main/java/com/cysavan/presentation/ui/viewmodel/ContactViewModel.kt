/*
 * Loads the current user's contacts from the server in pages of 20 and publishes each result as a
 * ListDataUiState, which the view observes through the no-argument getContactList(). A call with
 * isRefresh true restarts at offset 0, and each successful response moves pageNo on so the next
 * call requests the following page. Requests are held in a CompositeDisposable that onCleared
 * disposes, and a failed request posts a failure state with an empty list and hasMore false.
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

/**
 * @Desc 联系人数据模型
 */
class ContactViewModel : ViewModel() {

    /**
     * Zero-based index of the next page to fetch; the offset sent is pageNo * 20, so pageNo 2
     * requests start "40".
     */
    private var pageNo = 0
    private val compositeDisposable = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }

    private var contactListLiveData =
        EventMutableLiveData<ListDataUiState<ContactResponse>>()

    /**
     * 获取联系人列表
     */
    fun getContactList(isRefresh: Boolean) {
        // The reset happens before the request is built, so a refresh always asks for offset "0".
        if (isRefresh) {
            pageNo = 0
        }
        compositeDisposable.add(requestObservable(block = {
            apiService.searchContact(
                MiriRenPS.currentNo,
                keyword = "",
                start = "${pageNo * 20}",
                count = "20"
            )
        }, success = {
            it?.let {
                // Advanced only for a non-null response, so a failed call leaves pageNo alone and
                // the next call asks for the same page again.
                pageNo++
                val hasMore = it.total > pageNo * 20
                // hasMore compares total with the number of items loaded so far. With total 45, the
                // third page (offset 40) gives 45 > 60, which is false.
                val listDataUiState = ListDataUiState(
                    isSuccess = true,
                    isRefresh = isRefresh,
                    isEmpty = it.isEmpty(),
                    hasMore = hasMore,
                    isFirstEmpty = isRefresh && it.isEmpty(),
                    listData = it.items,
                )
                // postValue is used because the callback may run off the main thread.
                contactListLiveData.postValue(listDataUiState)
            }
        }, error = {
            val listDataUiState = ListDataUiState<ContactResponse>(
                isSuccess = false,
                isRefresh = isRefresh,
                isEmpty = false,
                hasMore = false,
                isFirstEmpty = false,
                listData = arrayListOf(),
            )
            contactListLiveData.postValue(listDataUiState)
        }))
    }

    /**
     * Overload with no argument that returns the LiveData the view observes; it loads nothing.
     */
    fun getContactList() = contactListLiveData
}
