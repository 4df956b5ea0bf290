package com.cysavan.publiclib.entity.reqresult

/**
 * A result handed over a bus: [status] 1 when it holds [data].
 */
class ReqResult<T> {
    var status: Int = 0
    var data: T? = null
}
