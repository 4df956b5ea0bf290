package com.cysavan.hileiaps.net.model

/**
 * 基础网络请求响应数据
 */
abstract class BaseResponse<T> {
    /**
     * 服务器返回的请求结果
     */
    abstract val responseData: T?

    /**
     * 服务器返回的业务响应码
     */
    abstract val responseCode: Int

    /**
     * 服务器返回的业务响应消息
     */
    abstract val responseMsg: String

    /**
     * 服务器返回的tick值
     */
    abstract val responseTick: Float

    /**
     * 服务器返回的业务响应是否成功
     */
    abstract val isSuccess: Boolean

}
