/*
 * Wraps an upload reply in the BaseResponse contract: retCode, comment and data back the shared
 * response properties, and success means retCode is 0. A nullable upload mark is exposed
 * separately.
 */
package com.cysavan.hileiaps.net.model

data class UploadResponse<T>(
    var retCode: Int,
    var uploadMark: Boolean?,
    var comment: String,
    var data: T?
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

    /**
     * This reply carries no tick value, so it always reports 0f.
     */
    override val responseTick: Float
        get() {
        return 0f
    }

    fun hasUpload(): Boolean? {
        return uploadMark
    }

}
