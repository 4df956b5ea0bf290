/*
 * Builds the contact info request as a callable object; MiriRenPS.currentNo is read on every
 * invoke rather than captured when the object is created.
 */
package com.cysavan.hileiaps.manager.base

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.ContactResponse
import io.reactivex.Observable

object CheckInfoProvider : () -> Observable<ApiResponse<ContactResponse>> {
    override fun invoke(): Observable<ApiResponse<ContactResponse>> {
        return apiService.getInfo(MiriRenPS.currentNo)
    }
}
