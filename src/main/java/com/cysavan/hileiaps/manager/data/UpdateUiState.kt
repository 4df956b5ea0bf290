/*
 * Generic mutable result: success flag, nullable payload, error text, all defaulted.
 */
package com.cysavan.hileiaps.manager.data

data class UpdateUiState<T>(
    var isSuccess: Boolean = false,
    var data: T? = null,
    var errorMSg:String = ""
)
