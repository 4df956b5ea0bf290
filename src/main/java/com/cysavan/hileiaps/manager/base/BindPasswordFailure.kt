/*
 * Converts a failed password bind into a plain Exception that carries only the AppException's
 * errorMsg, and passes it to failure.
 */
package com.cysavan.hileiaps.manager.base

import com.cysavan.hileiaps.net.api.AppException

internal class BindPasswordFailure(private val failure: (Exception) -> Unit) :
    (AppException) -> Unit {

    override fun invoke(it: AppException) {
        failure.invoke(Exception(it.errorMsg))
    }

}
