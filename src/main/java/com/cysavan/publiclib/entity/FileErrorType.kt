package com.cysavan.publiclib.entity

/**
 * Why a SLAM asset can't be created.
 */
enum class FileErrorType(val errorType: Int) {
    MAX_FILE_LENGTH(1),
    MAX_FILE_NUM(2),
    DEV_FILE_NULL(3)
}
