/*
 * Requests apiService.getInfo for MiriRenPS.currentNo, read each time invoke runs. The Observable
 * is returned to the caller without any handling of its result.
 */
package com.cysavan.hileiaps.manager.base

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.ContactResponse
import io.reactivex.Observable

/**
 *  obtain user by id (no)
 */

internal object CheckInfoRequest : () -> Observable<ApiResponse<ContactResponse>> {

    override fun invoke(): Observable<ApiResponse<ContactResponse>> {
        return apiService.getInfo(MiriRenPS.currentNo)
    }

}
