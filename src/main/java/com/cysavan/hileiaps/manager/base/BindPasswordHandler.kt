/*
 * Handles a bind response by copying its contact fields into SDK_CONFIG.currentInfo, storing its
 * token, then passing the new info to success; a null response goes to failure and is logged.
 */
package com.cysavan.hileiaps.manager.base

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.MiriRenPSManager
import com.cysavan.hileiaps.net.model.BindResponse
import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.hileiaps.utils.DebugUtils

class BindPasswordHandler(private val success : (ContactResponse) -> Unit, private val failure : (error : Exception) -> Unit) : (BindResponse?) -> Unit {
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
            // success receives the object just stored in SDK_CONFIG, after the token has already
            // been set.
            success.invoke(MiriRenPSManager.SDK_CONFIG.currentInfo)
        } else {
            failure.invoke(Exception("bindPassword data is null"))
            DebugUtils.logI("bindPassword data is null", 1)
        }
    }
}
