/*
 * Carries a state, numeric error code and message as one value.
 */
package com.cysavan.hileiaps.manager.data

data class ErrorMessageEvent(
    var state: Int,
    var errorCode: Int,
    var message: String
)
