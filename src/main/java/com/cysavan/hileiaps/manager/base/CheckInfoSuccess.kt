/*
 * Refreshes SDK_CONFIG.currentInfo from a fetched contact, but only when ExtUtils.isNullString
 * rejects neither no nor name. A null or partial response changes nothing and reports nothing
 * back.
 */
package com.cysavan.hileiaps.manager.base

import com.cysavan.hileiaps.manager.MiriRenPSManager
import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.hileiaps.utils.ExtUtils

internal object CheckInfoSuccess : (ContactResponse?) -> Unit {

    override fun invoke(data: ContactResponse?) {
        data?.let{ contact ->
            if (!ExtUtils.isNullString(contact.no) && !ExtUtils.isNullString(contact.name)) {
                MiriRenPSManager.SDK_CONFIG.currentInfo=contact
            }
        }
    }

}
