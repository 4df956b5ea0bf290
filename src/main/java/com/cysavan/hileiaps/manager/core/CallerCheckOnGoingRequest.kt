/*
 * Starts the ongoing-conference check for the current number.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.CheckConferenceResponse
import com.cysavan.hileiaps.utils.DeviceIdentifier
import io.reactivex.Observable
import kotlin.jvm.internal.Ref

internal class CallerCheckOnGoingRequest(private val deviceId: Ref.ObjectRef<String>) : () -> Observable<ApiResponse<CheckConferenceResponse>> {
    override fun invoke(): Observable<ApiResponse<CheckConferenceResponse>> {
        // The device GUID is stored as a side effect of building the request, so
        // CallerCheckOnGoingSuccess can compare member uuids with it only if it shares this
        // holder.
        deviceId.element = DeviceIdentifier.getGUID()
        return apiService.checkOnGoing(MiriRenPS.currentNo)
    }
}
