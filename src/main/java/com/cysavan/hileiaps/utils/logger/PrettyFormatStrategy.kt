/*
 * Writes each message to logcat through Log.println under the builder's tag, adding the current
 * thread's name in brackets when showThreadInfo is on. The builder's settings are read again on
 * every log call.
 */
package com.cysavan.hileiaps.utils.logger

import android.util.Log

/** Logcat lines under one tag, with the thread name when asked. */
class PrettyFormatStrategy private constructor(private val builder: Builder) : FormatStrategy {

    override fun log(priority: Int, tag: String?, message: String) {
        // With the default tag, a call tagged "Net" logs under "PRETTY_LOGGER-Net", while a null
        // or empty tag logs under "PRETTY_LOGGER" alone.
        val name = if (tag.isNullOrEmpty()) builder.tag else "${builder.tag}-$tag"
        val text = if (builder.showThreadInfo) "[${Thread.currentThread().name}] $message" else message
        Log.println(priority, name, text)
    }

    class Builder internal constructor() {
        internal var showThreadInfo = true
        internal var methodCount = 2
        internal var tag = "PRETTY_LOGGER"

        fun showThreadInfo(show: Boolean) = apply { showThreadInfo = show }
        fun methodCount(count: Int) = apply { methodCount = count }
        fun tag(tag: String) = apply { this.tag = tag }
        /**
         * The strategy keeps this builder itself rather than a copy, so setters called after build
         * still change what it logs.
         */
        fun build() = PrettyFormatStrategy(this)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
