/*
 * Handles a token bind response like BindStartHandler: with data it replaces
 * SDK_CONFIG.currentInfo, stores the token, calls success, then sdk.checkSelfInConference; on null
 * it clears no and name and reports failure.
 */
package com.cysavan.hileiaps.manager.base

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.MiriRenPSManager
import com.cysavan.hileiaps.net.model.BindResponse
import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.hileiaps.utils.DebugUtils

class BindStartTokenHandler(private val success: () -> Unit, private val sdk: BaseSDK, private val failure : (error : Exception) -> Unit) : (BindResponse?) -> Unit {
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
            // Runs only after the token is set and success has returned.
            sdk.checkSelfInConference()
        } else {
            // Clearing in place leaves comment, avatar and bgColor from any earlier bind.
            MiriRenPSManager.SDK_CONFIG.currentInfo.no = ""
            MiriRenPSManager.SDK_CONFIG.currentInfo.name = ""
            failure.invoke(Exception("bindToken data is null"))
            DebugUtils.logI("bindToken data is null")
        }
    }
}
