/*
 * Starts the check for an ongoing conference. It raises CHECK_ON_GOING, stores this device's GUID
 * in the shared deviceId reference, and queries apiService.checkOnGoing for currentNo.
 */
package com.cysavan.hileiaps.manager.base

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.MiriRenPSManager
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.CheckConferenceResponse
import com.cysavan.hileiaps.utils.DeviceIdentifier
import io.reactivex.Observable
import kotlin.jvm.internal.Ref

internal class CheckSelfInConferenceRequest(private val deviceId: Ref.ObjectRef<String>) :
    () -> Observable<ApiResponse<CheckConferenceResponse>> {

    override fun invoke(): Observable<ApiResponse<CheckConferenceResponse>> {
        MiriRenPSManager.CHECK_ON_GOING = true
        // The GUID is written here so a success handler given the same Ref, such as
        // CheckSelfInConferenceSuccess, can compare it with the member uuid. invoke must run
        // before that handler.
        deviceId.element = DeviceIdentifier.getGUID()
        return apiService.checkOnGoing(MiriRenPS.currentNo)
    }

}
