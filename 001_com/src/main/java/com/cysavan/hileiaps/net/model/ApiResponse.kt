package com.cysavan.hileiaps.net.model

data class ApiResponse<T>(
        var retCode: Int,
        var comment: String,
        var data: T?,
        var tick: Float
) : BaseResponse<T>() {
    /**
     * 0 is the only success code. The interceptors use the same field and treat 401 as an expired
     * token.
     */
    override fun isSuccess(): Boolean {
        return retCode == 0
    }

    override fun getResponseCode(): Int {
        return retCode
    }

    override fun getResponseData(): T? {
        return data
    }

    override fun getResponseMsg(): String {
        return comment
    }

    override fun getResponseTick(): Float {
        return tick
    }
}
