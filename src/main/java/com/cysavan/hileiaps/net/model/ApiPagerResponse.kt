/*
 * Serializable page holding a total count and items. isEmpty requires items to be a List.
 */
package com.cysavan.hileiaps.net.model

import java.io.Serializable

data class ApiPagerResponse<T>(
        var total: Int,
        var items: T
) : Serializable {

    fun isEmpty(): Boolean {
        if ((items as List<*>).isEmpty()) return true
        return false
    }
}
