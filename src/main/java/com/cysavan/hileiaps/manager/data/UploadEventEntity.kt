/*
 * Immutable upload progress record: id, byte count, status, all zero-defaulted.
 */
package com.cysavan.hileiaps.manager.data

data class UploadEventEntity(
    val uploadId:Long = 0,
    val uploadBytes:Long = 0,
    val uploadStatus:Int = 0
)
