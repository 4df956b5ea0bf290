// Part of the stand-in API server (ApiServer.kt): stands in for Sentry's server (the crash-report and
// log server named by the host's DSN), which cannot be had here. For a DSN
// `http://<key>@127.0.0.1:<port>/<project>` the Sentry Android SDK (6.34) posts each envelope to
// /api/<project>/envelope/ with the key in X-Sentry-Auth, gzip-compressed (Content-Encoding: gzip).
// An envelope is a JSON header line, then its items: a JSON header line (type, and length in bytes)
// and the payload (that many bytes, or up to the newline when no length is given). Events are kept
// as sent (level, message, tags, breadcrumbs, ...) with their project; other items are counted.
package standin.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.GZIPInputStream

class SentryRoutes(server: ApiServer) {

    /** An event received for [project]. */
    class Received(val project: String, val event: JsonObject)

    /** The events received, in the order they came. */
    val events = CopyOnWriteArrayList<Received>()

    /** How many items of each type (event, session, transaction, attachment, ...) came. */
    val items = ConcurrentHashMap<String, Int>()

    init {
        server.routeUnder("/api/") { c -> envelope(c) }
    }

    private fun envelope(c: ApiServer.Call): String {
        val project = c.exchange.requestURI.path.removePrefix("/api/").substringBefore('/')
        require(c.exchange.requestURI.path == "/api/$project/envelope/" && c.exchange.requestMethod == "POST") { "not an envelope post" }
        require(c.header("X-Sentry-Auth").orEmpty().contains("sentry_key=")) { "no sentry_key" }
        val bytes = if (c.header("Content-Encoding") == "gzip") GZIPInputStream(c.bytes.inputStream()).readBytes() else c.bytes
        var at = 0
        fun line(): String {
            val end = (at until bytes.size).firstOrNull { bytes[it] == '\n'.code.toByte() } ?: bytes.size
            return String(bytes, at, end - at, Charsets.UTF_8).also { at = end + 1 }
        }
        val header = JsonParser.parseString(line()).asJsonObject
        while (at < bytes.size) {
            val head = line().takeIf { it.isNotBlank() } ?: continue
            val item = JsonParser.parseString(head).asJsonObject
            val payload = item["length"]?.asInt?.let { length ->
                String(bytes, at, length, Charsets.UTF_8).also { at += length + 1 }
            } ?: line()
            val type = item["type"].asString
            items.merge(type, 1, Int::plus)
            if (type == "event") events.add(Received(project, JsonParser.parseString(payload).asJsonObject))
        }
        return JsonObject().apply { addProperty("id", header["event_id"]?.asString) }.toString()
    }
}
