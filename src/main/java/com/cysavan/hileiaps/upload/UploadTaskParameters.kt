package com.cysavan.hileiaps.upload

import com.cysavan.hileiaps.database.entity.RecordEntity

/** One upload: the UploadTask class that runs it, its id and the record to upload. */
data class UploadTaskParameters(
    val taskClass: String,
    val uploadId: String,
    val record: RecordEntity
)
