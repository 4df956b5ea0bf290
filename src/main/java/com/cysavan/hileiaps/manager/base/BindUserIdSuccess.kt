/*
 * Resolves the contact for a user-id bind. A response with both no and name is stored as
 * currentInfo and passed on. A null response, or one missing either field, yields a fallback
 * ContactResponse built from userId and userName, which is not stored.
 */
package com.cysavan.hileiaps.manager.base

import com.cysavan.hileiaps.manager.MiriRenPSManager
import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.hileiaps.utils.ExtUtils

internal class BindUserIdSuccess(
    private val success: (contact: ContactResponse) -> Unit,
    private val userId:String,
    private val userName:String
) : (ContactResponse?) -> Unit {

    override fun invoke(data: ContactResponse?) {
        data?.let {
            if (ExtUtils.isNullString(data.no)||ExtUtils.isNullString(data.name)) {
                success.invoke(ContactResponse(userId, name = userName))
            } else {
                MiriRenPSManager.SDK_CONFIG.currentInfo= data
                success.invoke(data)
            }
        } ?: kotlin.run {
            success.invoke(ContactResponse(userId, name = userName))
        }
    }

}
