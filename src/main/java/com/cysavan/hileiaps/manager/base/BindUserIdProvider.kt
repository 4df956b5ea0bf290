package com.cysavan.hileiaps.manager.base

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.ContactResponse
import io.reactivex.Observable

/**
 * Fetches info for MiriRenPS.currentNo, read at each invocation rather than at creation.
 */
object BindUserIdProvider : () -> Observable<ApiResponse<ContactResponse>> {
    override fun invoke(): Observable<ApiResponse<ContactResponse>> {
        return apiService.getInfo(MiriRenPS.currentNo)
    }
}
