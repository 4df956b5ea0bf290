/*
 * On a failed start-by-token bind, blanks the stored contact's no and name so the old identity is
 * not reused. It then reports the errorMsg through failure.
 */
package com.cysavan.hileiaps.manager.base

import com.cysavan.hileiaps.manager.MiriRenPSManager
import com.cysavan.hileiaps.net.api.AppException

internal class BindStartTokenFailure(private val failure: (Exception) -> Unit) :
    (AppException) -> Unit {

    override fun invoke(it: AppException) {
        MiriRenPSManager.SDK_CONFIG.currentInfo.no=""
        MiriRenPSManager.SDK_CONFIG.currentInfo.name=""
        failure.invoke(Exception(it.errorMsg))
    }

}
