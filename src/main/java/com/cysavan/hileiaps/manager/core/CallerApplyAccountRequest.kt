/*
 * Wraps an account-application request as a callable: each time it is invoked, it writes a device
 * GUID into a reference shared with the caller, then returns the request's Observable built from
 * MiriRenPS's current number and name.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.AccountResponse
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.utils.DeviceIdentifier

import io.reactivex.Observable

import kotlin.jvm.internal.Ref

internal class CallerApplyAccountRequest(private val deviceId: Ref.ObjectRef<String?>) :
    () -> Observable<ApiResponse<AccountResponse>> {
    override fun invoke(): Observable<ApiResponse<AccountResponse>> {
        // Written before the request is built, so the shared reference already holds this call's
        // GUID when the Observable is returned.
        deviceId.element = DeviceIdentifier.getGUID()
        return apiService.applyAccount(MiriRenPS.currentNo, MiriRenPS.currentName)
    }
}
