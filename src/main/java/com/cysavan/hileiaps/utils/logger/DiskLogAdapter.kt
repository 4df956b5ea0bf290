package com.cysavan.hileiaps.utils.logger

/** Writes to the log file through its format strategy. */
open class DiskLogAdapter(private val formatStrategy: FormatStrategy) : LogAdapter {
    override fun isLoggable(priority: Int, tag: String?): Boolean = true

    override fun log(priority: Int, tag: String?, message: String) {
        formatStrategy.log(priority, tag, message)
    }
}
