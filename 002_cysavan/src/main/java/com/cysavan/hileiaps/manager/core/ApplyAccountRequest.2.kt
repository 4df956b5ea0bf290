/*
 * Builds the caller's apply-account request. Each invocation first stores this device's GUID in
 * the shared deviceId holder, which ApplyAccountResultHandler later compares with the returned
 * user's uuid, and then requests an account for currentNo and currentName.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.getApiService
import com.cysavan.hileiaps.net.model.AccountResponse
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.utils.DeviceIdentifier

import io.reactivex.Observable

import kotlin.jvm.internal.Ref

internal class ApplyAccountRequest(private val deviceId: Ref.ObjectRef<String>) :
        () -> Observable<ApiResponse<AccountResponse?>> {
    override fun invoke(): Observable<ApiResponse<AccountResponse?>> {
        deviceId.element = DeviceIdentifier.getGUID()
        return getApiService().applyAccount(
                MiriRenPS.currentNo,
                MiriRenPS.currentName
        )
    }
}
