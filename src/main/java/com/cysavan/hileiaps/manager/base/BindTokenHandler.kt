/*
 * Copies a token bind response into SDK_CONFIG.currentInfo and stores its token before handing
 * that info to success; unlike BindStartTokenHandler it starts no conference check and leaves
 * currentInfo untouched on null.
 */
package com.cysavan.hileiaps.manager.base

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.MiriRenPSManager
import com.cysavan.hileiaps.net.model.BindResponse
import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.hileiaps.utils.DebugUtils

class BindTokenHandler(private val success: (ContactResponse) -> Unit, private val failure : (Exception) -> Unit) : (BindResponse?) -> Unit {
    override fun invoke(it: BindResponse?) {
        if (it != null) {
            MiriRenPSManager.SDK_CONFIG.currentInfo = ContactResponse(
                no = it.no,
                comment = it.comment,
                name = it.name,
                avatar = it.avatar,
                bgColor = it.bgColor
            )
            // The token is set before success runs, so code in the callback sees the new token.
            MiriRenPS.instance.setToken(it.token)
            success.invoke(MiriRenPSManager.SDK_CONFIG.currentInfo)
        } else {
            failure.invoke(Exception("bindPassword data is null"))
            DebugUtils.logI("bindPassword data is null", 1)
        }
    }
}
