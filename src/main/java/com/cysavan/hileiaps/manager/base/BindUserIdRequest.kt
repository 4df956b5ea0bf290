/*
 * Requests contact info for MiriRenPS.currentNo through apiService.getInfo. As an object with no
 * fields, it reads currentNo afresh on every invoke instead of holding an id.
 */
package com.cysavan.hileiaps.manager.base

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.ContactResponse
import io.reactivex.Observable

/**
 * 根据用户编号绑定
 */

internal object BindUserIdRequest : () -> Observable<ApiResponse<ContactResponse>> {

    override fun invoke(): Observable<ApiResponse<ContactResponse>> {
        return apiService.getInfo(MiriRenPS.currentNo)
    }

}
