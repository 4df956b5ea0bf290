/*
 * Zero-argument function object that, when invoked, builds the organization search request from
 * MiriRenPS.currentNo and the conference id as a string, and returns the API service's Observable.
 */
package com.cysavan.presentation.ui.viewmodel

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.OrganizationListResponse
import io.reactivex.Observable

private object SearchOrganizationListRequest : () -> Observable<ApiResponse<OrganizationListResponse>> {
    override fun invoke(): Observable<ApiResponse<OrganizationListResponse>> {
        return apiService.searchOrganization(MiriRenPS.currentNo, MiriRenPS.getConferenceId().toString())
    }
}
