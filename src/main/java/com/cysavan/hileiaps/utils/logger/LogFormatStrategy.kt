/*
 * Turns each log call into one line of time, priority number, tag and text, and appends it to a
 * per-day file in a logs folder of the app's external files directory, or of its internal files
 * directory when the external one is null; the tag passed to log wins over the builder's tag,
 * which defaults to LOGGER.
 */
package com.cysavan.hileiaps.utils.logger

import com.cysavan.publiclib.utils.LeiaBoxUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** One line per message (time, level, tag, text) appended to `<external files>/logs/<day>.log`. */
class LogFormatStrategy private constructor(private val tag: String) : FormatStrategy {
    private val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
    private val day = SimpleDateFormat("yyyyMMdd", Locale.US)

    override fun log(priority: Int, tag: String?, message: String) {
        val context = LeiaBoxUtils.getContext() ?: return
        val dir = File(context.getExternalFilesDir(null) ?: context.filesDir, "logs")
        val now = Date()
        // SimpleDateFormat keeps mutable state, so both formats run under this lock, which also
        // keeps lines appended by this instance whole; a failure to create the folder or append is
        // caught and that message is lost.
        synchronized(this) {
            runCatching {
                dir.mkdirs()
                File(dir, day.format(now) + ".log")
                    .appendText("${time.format(now)} $priority ${tag ?: this.tag} $message\n")
            }
        }
    }

    class Builder internal constructor() {
        private var tag = "LOGGER"
        fun tag(tag: String) = apply { this.tag = tag }
        fun build() = LogFormatStrategy(tag)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
