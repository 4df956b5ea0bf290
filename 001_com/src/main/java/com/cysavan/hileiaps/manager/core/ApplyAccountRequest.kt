/*
 * Wraps the apply-account API call, which requests an account for the current number and name.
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
    () -> Observable<ApiResponse<AccountResponse>> {
    override fun invoke() = run {
        // Storing the GUID in the shared ref before the call lets a handler that holds the same
        // ref, such as ApplyAccountResponse, compare it with the returned user's uuid.
        deviceId.element = DeviceIdentifier.getGUID()
        getApiService().applyAccount(MiriRenPS.currentNo, MiriRenPS.currentName)
    }
}
