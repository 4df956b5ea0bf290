/*
 * Sends the account-apply request with the current number and name. First it writes this device's
 * GUID into the shared ObjectRef, so that ApplyAccountSuccessHandler can compare it with the uuid
 * of the returned user.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.AccountResponse
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.utils.DeviceIdentifier
import io.reactivex.Observable
import kotlin.jvm.internal.Ref.ObjectRef

internal class ApplyAccountRequest(private val deviceId: ObjectRef<String>) : () -> Observable<ApiResponse<AccountResponse>> {

    override fun invoke(): Observable<ApiResponse<AccountResponse>> {
        deviceId.element = DeviceIdentifier.getGUID()
        return apiService.applyAccount(MiriRenPS.currentNo, MiriRenPS.currentName)
    }
}
