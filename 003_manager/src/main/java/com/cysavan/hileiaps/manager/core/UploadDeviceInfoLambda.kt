/*
 * Builds the device-information upload as a reusable function object. Each invocation reads a
 * fresh device snapshot, the current user and the external location config, then returns the
 * Observable from the keep-alive API's postDeviceInfo call. The arguments are passed in the order
 * that call declares.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.MiriRenPSManager
import com.cysavan.hileiaps.net.api.getApiKeepService
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.utils.DeviceUtils
import com.cysavan.hileiaps.utils.ExtUtils
import com.cysavan.publiclib.utils.DeviceUtil

import io.reactivex.Observable

internal object UploadDeviceInfoLambda : () -> Observable<ApiResponse<Any>> {
    override fun invoke() = DeviceUtils.getDevice().let { device ->
        val operatingSystem = "android"
        // User id and name become null when ExtUtils.isNullString rejects them, so an empty value
        // is never sent as if it were a real user.
        val userId = MiriRenPS.currentNo.takeIf { !ExtUtils.isNullString(it) }
        val userName = MiriRenPS.currentName.takeIf { !ExtUtils.isNullString(it) }

        getApiKeepService().postDeviceInfo(
            "2.1.19_240325",
            operatingSystem,
            DeviceUtil.getSystemVersion(),
            device.model,
            MiriRenPSManager.EXTERNAL_CONFIG.latitude,
            MiriRenPSManager.EXTERNAL_CONFIG.longitude,
            userId,
            userName,
            KeepRequest.netDelay,
            device.connectionType,
            device.batteryLevel,
            device.memorySize,
            device.freeMemory,
            device.storageSize,
            device.freeStorage,
            device.batteryTemperature.toString(),
            device.timezone,
            device.packageName,
            device.applicationName,
            device.appVersion
        )
    }
}
