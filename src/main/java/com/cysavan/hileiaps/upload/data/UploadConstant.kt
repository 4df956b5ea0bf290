/*
 * Holds shared upload string keys, the MIME type "text/plain", and the success return code 0.
 */
package com.cysavan.hileiaps.upload.data

object UploadConstant {

    const val UPLOAD_MODE_BIN = "bin"

    const val UPLOAD_MODE_BASE64 = "base64"

    const val UPLOAD_DATA = "data"
    const val REQUEST_TEXT: String = "text/plain"

    const val RET_CODE_OK = 0
}
