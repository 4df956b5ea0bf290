/*
 * Completes a token bind in the start flow. A non-null response sets currentInfo and the token,
 * calls success and then sdk.checkSelfInConference. A null response clears the stored identity and
 * calls failure.
 */
package com.cysavan.hileiaps.manager.base

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.MiriRenPSManager
import com.cysavan.hileiaps.net.model.BindResponse
import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.hileiaps.utils.DebugUtils

internal class BindStartTokenSuccess(
    private val success: () -> Unit,
    private val sdk: BaseSDK,
    private val failure: (Exception?) -> Unit
) : (BindResponse?) -> Unit {

    override fun invoke(data: BindResponse?) {
        if (data != null) {
            MiriRenPSManager.SDK_CONFIG.currentInfo = ContactResponse(
                data.no,
                data.comment,
                name = data.name,
                avatar = data.avatar,
                bgColor = data.bgColor
            )
            MiriRenPS.instance.token = data.token
            // The conference check follows success, so it works with the contact and token just
            // stored.
            success.invoke()
            sdk.checkSelfInConference()
        } else {
            // Only no and name are blanked. The old contact's comment, avatar and bgColor stay in
            // place.
            MiriRenPSManager.SDK_CONFIG.currentInfo.no=""
            MiriRenPSManager.SDK_CONFIG.currentInfo.name=""
            failure.invoke(Exception("bindToken data is null"))
            DebugUtils.logI("bindToken data is null")
        }
    }

}
