package com.cysavan.hileiaps.upload.exception

/**
 * 用户将文件移出上传队列
 */
class UserRemoveUploadException : Exception("User remove upload")
