/*
 * Wraps the free-account API call for the current number.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.getApiService
import com.cysavan.hileiaps.net.model.ApiResponse
import io.reactivex.Observable

internal object FreeAccountRequest : () -> Observable<ApiResponse<Any>> {
    override fun invoke() = run {
        getApiService().freeAccount(MiriRenPS.currentNo)
    }
}
