package com.cysavan.hileiaps.upload.exception

/**
 * 网络状况不佳异常
 */
class NetworkErrorException : Exception("network is error")
