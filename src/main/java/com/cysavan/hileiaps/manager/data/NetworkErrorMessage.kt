/*
 * Carries an API name, error code and message; the code defaults to -1.
 */
package com.cysavan.hileiaps.manager.data

data class NetworkErrorMessage(var apiName: String = "", var errorCode: Int = -1, var errorMessage: String = "")
