/*
 * Maps the server envelope onto BaseResponse. The response code is retCode, and success means
 * retCode equals 0. The message comes from comment, the payload from data and the tick from tick.
 */
package com.cysavan.hileiaps.net.model

data class ApiResponse<T>(
        var retCode: Int,
        var comment: String,
        var data: T?,
        var tick: Float
) : BaseResponse<T>() {
    override val isSuccess: Boolean
        get() {
        return retCode == 0
    }

    override val responseCode: Int
        get() {
        return retCode
    }

    override val responseData: T?
        get() {
        return data
    }

    override val responseMsg: String
        get() {
        return comment
    }

    override val responseTick: Float
        get() {
        return tick
    }
}
