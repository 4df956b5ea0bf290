/*
 * Turns a password bind response into the signed-in contact and token, then reports that contact
 * through success. A null response goes to failure and is logged instead.
 */
package com.cysavan.hileiaps.manager.base

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.MiriRenPSManager
import com.cysavan.hileiaps.net.model.BindResponse
import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.hileiaps.utils.DebugUtils

internal class BindPasswordSuccess(
    private val success: (ContactResponse?) -> Unit,
    private val failure: (Exception?) -> Unit
) : (BindResponse?) -> Unit {

    override fun invoke(data: BindResponse?) {
        if (data != null) {
            // Only no, comment, name, avatar and bgColor are copied. The token is stored
            // separately on MiriRenPS.instance, so both are replaced before success sees the new
            // contact. A null response leaves currentInfo and the token untouched.
            MiriRenPSManager.SDK_CONFIG.currentInfo = ContactResponse(
                data.no,
                data.comment,
                name = data.name,
                avatar = data.avatar,
                bgColor = data.bgColor
            )
            MiriRenPS.instance.token = data.token
            success.invoke(MiriRenPSManager.SDK_CONFIG.currentInfo)
        } else {
            failure.invoke(Exception("bindPassword data is null"))
            DebugUtils.logI("bindPassword data is null", 1)
        }
    }

}
