/*
 * Mutable settings read once by HiARLog.initWith; only appKey and secret are required, others have
 * defaults, and the interval default equals init's minimum.
 */
package com.cysavan.hiarlog

class LogConfig(appKey: String, secret: String) {

    //账号id
    var appKey: String = appKey
    //密钥
    var secret: String = secret
    //ip，host
    var ip: String = "https://192.168.20.184"
    //端口
    var port: String = "30177"
    //是否是debug模式
    var isDebug: Boolean = false
    //数据库中数据轮训上传时间
    var intervalTime: Long = 2 * 60 * 1000L

}
