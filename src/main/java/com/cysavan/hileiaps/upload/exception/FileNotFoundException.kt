package com.cysavan.hileiaps.upload.exception

/**
 * 文件不存在异常
 */
class FileNotFoundException : Exception("Upload File can not found")
