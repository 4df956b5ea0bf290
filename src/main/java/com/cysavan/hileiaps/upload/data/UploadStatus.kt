/*
 * Upload lifecycle states, each carrying a distinct integer code from -1 (INVALID) to 6.
 */
package com.cysavan.hileiaps.upload.data

enum class UploadStatus(val value: Int) {
    DELETE(6),
    STOP(5),
    FINISHED(4),
    UPLOAD_FILE_SUCCESS(3),
    ERROR(2),
    CANCELED(1),
    UPLOADING(0),
    INVALID(-1)
}
