/*
 * Wraps a server reply of code, message and optional data; only code 200 counts as success, so the
 * default of -1 fails.
 */
package com.cysavan.hiarlog.http

data class BaseResponse<T>(
    val code: Int = -1,
    val message: String = "",
    val data: T? = null
){
    fun isSuccess() = code == 200
}
