package com.cysavan.hileiaps.utils

import com.cysavan.hileiaps.manager.event.SentryEventCore
import com.cysavan.hileiaps.utils.logger.Logger

/**
 * The SDK's log: level 0 goes to the logger only, 1 also to a Sentry breadcrumb, 2 and above also
 * send a Sentry message (each Sentry step only when log upload is on).
 */
object DebugUtils {
    @JvmStatic
    @JvmOverloads
    fun logI(message: String, logLevel: Int = 0) {
        Logger.i(message)
        if (logLevel >= 1) SentryEventCore.addBreadcrumbInfo(message)
        if (logLevel >= 2) SentryEventCore.sendInfoMessage(message)
    }

    @JvmStatic
    @JvmOverloads
    fun loge(message: String, logLevel: Int = 0) {
        Logger.e(message)
        if (logLevel >= 1) SentryEventCore.addBreadcrumbError(message)
        if (logLevel >= 2) SentryEventCore.sendFailMessage(message)
    }
}
