/*
 * Groups mutable string fields, a PSState starting at MainInit and a login flag that starts false.
 */
package com.cysavan.hileiaps.manager.data

import com.cysavan.hileiaps.manager.enums.PSState

data class HiLeiPSConfig(
    var employeeNo: String = "",
    var employeeName: String = "",
    var state: PSState = PSState.MainInit,
    var channelId: String = "",
    var channelKey: String = "",
    var groupId: String = "",
    var leiaAccount: String = "",
    var leiaHasLogin: Boolean = false
)
