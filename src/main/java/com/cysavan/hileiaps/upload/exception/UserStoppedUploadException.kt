package com.cysavan.hileiaps.upload.exception

/**
 * 用户暂停上传
 */
class UserStoppedUploadException : Exception("User stop upload")
