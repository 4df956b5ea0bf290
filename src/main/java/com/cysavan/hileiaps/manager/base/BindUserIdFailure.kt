/*
 * On any AppException, still reports through success, using a ContactResponse built from the
 * userId and userName given at construction. The error itself is dropped and currentInfo is not
 * changed.
 */
package com.cysavan.hileiaps.manager.base

import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.net.model.ContactResponse

internal class BindUserIdFailure(private val success: (contact: ContactResponse) -> Unit,
                                 private val userId:String,
                                 private val userName:String) : (AppException) -> Unit {

    override fun invoke(throwable: AppException) {
        success.invoke(ContactResponse(userId, name = userName))
    }

}
