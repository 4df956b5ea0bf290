/*
 * Function object that builds the contact-search request for one fixed key. Each invoke calls
 * apiService.searchContact and reads the current number and conference id from MiriRenPS at that
 * moment, not when the object was constructed.
 */
package com.cysavan.presentation.ui.fragment

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiPagerResponse
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.ContactResponse

import io.reactivex.Observable

internal class ContactSearchRequest(
    private val key: String,
) : () -> Observable<ApiResponse<ApiPagerResponse<ArrayList<ContactResponse>>>> {
    override fun invoke(): Observable<ApiResponse<ApiPagerResponse<ArrayList<ContactResponse>>>> =
        apiService.searchContact(
            currentNo = MiriRenPS.currentNo,
            conferenceId = MiriRenPS.conferenceId.toString(),
            key = key,
            searchKey = "1"
        )
}
