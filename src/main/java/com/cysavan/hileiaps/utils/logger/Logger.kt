/*
 * Holds the adapters that receive log output and sends each message to those whose isLoggable
 * accepts it; with no adapters, a message goes nowhere.
 */
package com.cysavan.hileiaps.utils.logger

import android.util.Log

/** The SDK's logger: each message goes to every adapter that takes its priority. */
object Logger {
    private val adapters = mutableListOf<LogAdapter>()

    @JvmStatic
    fun addLogAdapter(adapter: LogAdapter) {
        synchronized(adapters) { adapters.add(adapter) }
    }

    @JvmStatic
    fun clearLogAdapters() {
        synchronized(adapters) { adapters.clear() }
    }

    @JvmStatic
    fun i(message: String) = log(Log.INFO, null, message)

    @JvmStatic
    fun e(message: String) = log(Log.ERROR, null, message)

    @JvmStatic
    fun log(priority: Int, tag: String?, message: String) {
        // The list is copied under the lock and the adapters are called outside it, so an adapter
        // that logs or adds adapters never blocks on this lock, and changes made meanwhile apply
        // from the next message.
        val current = synchronized(adapters) { adapters.toList() }
        current.filter { it.isLoggable(priority, tag) }.forEach { it.log(priority, tag, message) }
    }
}
