/*
 * Handles a bind response at start-up: with data it replaces SDK_CONFIG.currentInfo, stores the
 * token, calls success and then asks the SDK to check whether this user is already in a
 * conference.
 */
package com.cysavan.hileiaps.manager.base

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.MiriRenPSManager
import com.cysavan.hileiaps.net.model.BindResponse
import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.hileiaps.utils.DebugUtils

class BindStartHandler(private val success: () -> Unit, private val sdk: BaseSDK, private val failure : (error : Exception) -> Unit) : (BindResponse?) -> Unit {
    override fun invoke(it: BindResponse?) {
        if (it != null) {
            MiriRenPSManager.SDK_CONFIG.currentInfo = ContactResponse(
                no = it.no,
                comment = it.comment,
                name = it.name,
                avatar = it.avatar,
                bgColor = it.bgColor
            )
            MiriRenPS.instance.setToken(it.token)
            success.invoke()
            // Called only after the token is set and success has returned.
            sdk.checkSelfInConference()
        } else {
            // On null only no and name are cleared in place; the other currentInfo fields keep
            // their earlier values.
            MiriRenPSManager.SDK_CONFIG.currentInfo.no = ""
            MiriRenPSManager.SDK_CONFIG.currentInfo.name = ""
            failure.invoke(Exception("bindPassword data is null"))
            DebugUtils.logI("bindPassword data is null", 1)
        }
    }
}
