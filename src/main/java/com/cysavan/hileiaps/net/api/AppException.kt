package com.cysavan.hileiaps.net.api

/** A failed request: the server's retCode and comment, or a local error's code and text. */
class AppException(var errCode: Int, error: String?, var errorLog: String? = "") : Exception(error) {
    var errorMsg: String = error ?: ""

    fun getErrorMessage(): String = errorMsg
}
