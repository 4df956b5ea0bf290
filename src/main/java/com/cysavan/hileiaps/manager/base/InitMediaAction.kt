/*
 * Logs, then asks the IM manager from LeiaBoxUtils to connect, passing true.
 */
package com.cysavan.hileiaps.manager.base

import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils

object InitMediaAction : () -> Unit {
    override fun invoke() {
        DebugUtils.logI("IMManager connectIM", 1)
        LeiaBoxUtils.getIMManager().connectIM(true)
    }
}
