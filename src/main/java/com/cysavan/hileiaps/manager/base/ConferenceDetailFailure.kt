/*
 * On any AppException, reports null through the success callback, so callers see a failed detail
 * lookup the same way ConferenceDetailSuccess reports a null response.
 */
package com.cysavan.hileiaps.manager.base

import com.cysavan.hileiaps.manager.data.PSConferenceModel
import com.cysavan.hileiaps.net.api.AppException

internal class ConferenceDetailFailure(private val success: (PSConferenceModel?) -> Unit) :
    (AppException) -> Unit {

    override fun invoke(throwable: AppException) {
        success.invoke(null)
    }

}
