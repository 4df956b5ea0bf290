package com.cysavan.hileiaps.upload.exception

/**
 * 用户取消上传
 */
class UserCancelledUploadException : Exception("User cancelled upload")
