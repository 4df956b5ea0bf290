/*
 * Builds the free-account API Observable for MiriRenPS.currentNo, which is read at call time
 * rather than at construction.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse

import io.reactivex.Observable

object FreeAccountRequest : () -> Observable<ApiResponse<Any>> {
    override fun invoke() = apiService.freeAccount(MiriRenPS.currentNo)
}
