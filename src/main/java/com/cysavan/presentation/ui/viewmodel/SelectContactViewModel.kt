/*
 * Loads contacts and organizations for a contact picker and publishes the results through two
 * event LiveData holders. searchContactList pages through contacts 20 at a time, and pageNo tracks
 * the next page. filterContacts returns an Observable that has not been subscribed, and the caller
 * runs that keyword search itself. Each request is scoped by MiriRenPS.currentNo and
 * MiriRenPS.conferenceId.
 */
package com.cysavan.presentation.ui.viewmodel

import androidx.lifecycle.ViewModel

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiPagerResponse
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.hileiaps.net.model.ListDataUiState
import com.cysavan.hileiaps.net.model.OrganizationResponse
import com.cysavan.hileiaps.utils.ExtUtils
import com.cysavan.hileiaps.utils.requestObservable
import com.cysavan.publiclib.utils.liveData.EventMutableLiveData

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

import java.util.concurrent.TimeUnit

class SelectContactViewModel : ViewModel() {
    private val contactListLiveData = EventMutableLiveData<ListDataUiState<ContactResponse>>()
    private val organizationListLiveData =
        EventMutableLiveData<ArrayList<OrganizationResponse>>()
    /**
     * Index of the next contact page to fetch. The request offset is pageNo * 20, so after two
     * successful loads the next start is "40".
     */
    private var pageNo = 0
    /**
     * Debounce window for filterContacts, in milliseconds.
     */
    private val denounces = 200L

    private val compositeDisposable = CompositeDisposable()
    /**
     * Disposes the requests that searchContactList and searchOrganizationList added. The
     * filterContacts stream was never added, so it is not disposed here.
     */
    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }

    /**
     * With orgNo "A" and name "", the search runs within "A"; with name "li", orgNo is ignored.
     * The search always asks for the first 20 results. Nothing is sent until the caller
     * subscribes, and the caller owns that subscription.
     */
    fun filterContacts(
        orgNo: String? = null,
        name: String
    ): Observable<ApiResponse<ApiPagerResponse<ArrayList<ContactResponse>>>> {
        // The organization only narrows the search when no name is given
        val currentOrg = if (name.isEmpty() && !ExtUtils.isNullString(orgNo)) orgNo else null
        return Observable.just(name)
            .debounce(denounces, TimeUnit.MILLISECONDS)
            .switchMap {
                apiService.searchContact(
                    MiriRenPS.currentNo,
                    MiriRenPS.conferenceId.toString(),
                    keyword = it,
                    start = 0.toString(),
                    count = "20",
                    orgNo = currentOrg
                )
            }
    }

    fun searchContactList(
        isRefresh: Boolean = true,
        orgNo: String? = null
    ) {
        // A refresh restarts at offset 0, while a load-more keeps pageNo and requests the next
        // offset.
        if (isRefresh) {
            pageNo = 0
        }
        compositeDisposable.add(
            requestObservable(
                {
                    apiService.searchContact(
                        MiriRenPS.currentNo,
                        MiriRenPS.conferenceId.toString(),
                        keyword = "",
                        start = (pageNo * 20).toString(),
                        count = "20", orgNo = orgNo
                    )
                }, {
                    it?.let {
                        // pageNo advances only on a non-null response, so after a failure the next
                        // load-more asks for the same offset again.
                        pageNo += 1
                        // hasMore compares total with the end offset of the page just loaded.
                        // With total 45, the first page gives 45 > 20.
                        contactListLiveData.postValue(
                            ListDataUiState(
                                isSuccess = true,
                                isRefresh = isRefresh,
                                isEmpty = it.isEmpty(),
                                hasMore = (it.total > (pageNo * 20)),
                                isFirstEmpty = isRefresh && it.isEmpty(),
                                listData = it.items
                            )
                        )
                    }
                }, {
                    // A failure posts an empty list with the error message. It keeps isRefresh, so
                    // a failed refresh can be told apart from a failed load-more.
                    contactListLiveData.postValue(
                        ListDataUiState(
                            isSuccess = false,
                            errMessage = it.errorMsg,
                            isRefresh = isRefresh,
                            listData = arrayListOf<ContactResponse>()
                        )
                    )
                }
            )
        )
    }

    val contactList: EventMutableLiveData<ListDataUiState<ContactResponse>> =
        contactListLiveData

    /**
     * Fetches every organization in one request. A null response, null or empty items, and any
     * error all post an empty ArrayList, so observers never receive null.
     */
    fun searchOrganizationList() {
        compositeDisposable.add(
            requestObservable(
                {
                    apiService.searchOrganization(MiriRenPS.currentNo, MiriRenPS.conferenceId.toString())
                }, { apiResponse ->
                    apiResponse?.items.let {
                        if (!it.isNullOrEmpty()) {
                            organizationListLiveData.postValue(it)
                        } else
                            organizationListLiveData.postValue(ArrayList())
                    }

                }, {
                    organizationListLiveData.postValue(ArrayList())
                }
            )
        )
    }

    val organizationList: EventMutableLiveData<ArrayList<OrganizationResponse>> =
        organizationListLiveData
}
