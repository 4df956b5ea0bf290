package com.cysavan.hileiaps.net.model

data class UploadResponse<T>(
    var retCode: Int,
    var uploadMark: Boolean?,
    var comment: String,
    var data: T?
) : BaseResponse<T>() {

    /**
     * Only retCode 0 counts as success.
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

    /**
     * Upload replies carry no tick field, so zero is always returned.
     */
    override fun getResponseTick(): Float {
        return 0f
    }

    fun hasUpload(): Boolean? {
        return uploadMark
    }

}
