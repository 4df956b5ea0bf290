/*
 * Builds the check-ongoing request for the current number. As a side effect of invoke, it stores
 * the device GUID in the shared reference, so the code holding that reference can read it
 * afterwards.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.getApiService
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.CheckConferenceResponse
import com.cysavan.hileiaps.utils.DeviceIdentifier
import io.reactivex.Observable
import kotlin.jvm.internal.Ref

internal class CallerRequestCheckOnGoing1(private val deviceId: Ref.ObjectRef<String>)  : Function0<Observable<ApiResponse<CheckConferenceResponse>>> {
    override fun invoke(): Observable<ApiResponse<CheckConferenceResponse>> {
        // The GUID is set before the Observable is returned, so it is stored even if the request
        // is never subscribed.
        deviceId.element=DeviceIdentifier.getGUID()
        return getApiService().checkOnGoing(MiriRenPS.currentNo)
    }
}
