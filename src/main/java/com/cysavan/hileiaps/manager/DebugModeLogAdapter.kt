/*
 * Lets log output through only while MiriRenPS.sdkConfig.debugModel is true. The flag is read on
 * every call, so all priorities and tags switch on or off together.
 */
package com.cysavan.hileiaps.manager

import com.cysavan.hileiaps.utils.logger.AndroidLogAdapter
import com.cysavan.hileiaps.utils.logger.FormatStrategy

class DebugModeLogAdapter internal constructor(androidFormatStrategy: FormatStrategy) :
    AndroidLogAdapter(androidFormatStrategy) {
    /**
     * 由调试模式决定是否输出日志
     */
    override fun isLoggable(priority: Int, tag: String?): Boolean =
        MiriRenPS.sdkConfig.debugModel
}
