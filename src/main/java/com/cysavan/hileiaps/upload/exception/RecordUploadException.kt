/*
 * Upload failure carrying a mutable numeric code, which toString prints together with the message
 * and cause.
 */
package com.cysavan.hileiaps.upload.exception

/**
 * 文件上传异常
 */
class RecordUploadException(var mCode: Int, paramString: String) : Exception(paramString) {

    override fun toString(): String {
        return "[RecordUploadException] code:${mCode}, msg:$message, Cause:${cause}"
    }
}
