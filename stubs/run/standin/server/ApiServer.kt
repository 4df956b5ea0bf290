// Stand-in for the SDK's servers (the HTTP API server and the event-log server), which cannot be
// had here. It listens on 127.0.0.1 only and answers from state kept in memory; its apps and users
// come from a data file (stubs/data/users.json, or the file named by -Dstubs.data).
package standin.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

class ApiServer(dataFile: File = File(System.getProperty("stubs.data", "stubs/data/users.json"))) {

    /** One request as a route sees it: its path, query, headers and body. */
    class Call(val exchange: HttpExchange, val body: String) {
        val query: Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }
            .associate { it.substringBefore('=') to java.net.URLDecoder.decode(it.substringAfter('='), "UTF-8") }

        fun header(name: String): String? = exchange.requestHeaders.getFirst(name)
        fun json(): JsonObject = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
    }

    private val data = JsonParser.parseString(dataFile.readText()).asJsonObject
    val apps: Map<String, String> = data.getAsJsonArray("apps").associate {
        it.asJsonObject["appKey"].asString to it.asJsonObject["secret"].asString
    }
    val users: List<JsonObject> = data.getAsJsonArray("users").map { it.asJsonObject }

    /** Events accepted by the event-log endpoint, in the order they came. */
    val events = CopyOnWriteArrayList<JsonObject>()

    private val routes = HashMap<String, (Call) -> String>()
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val port: Int get() = http.address.port

    init {
        http.executor = Executors.newCachedThreadPool()
        http.createContext("/") { exchange -> handle(exchange) }
        route("/report_event_tracking/add", ::addEvents)
    }

    /** The messaging engine's signalling part, on the same address (paths under /leia/). */
    val engine = EngineServer(this)

    fun route(path: String, handler: (Call) -> String) {
        routes[path] = handler
    }

    fun start() = apply { http.start() }

    fun stop() = http.stop(0)

    private fun handle(exchange: HttpExchange) {
        val handler = routes[exchange.requestURI.path]
        val (status, reply) = if (handler == null) 404 to "{}" else try {
            200 to handler(Call(exchange, exchange.requestBody.readBytes().toString(Charsets.UTF_8)))
        } catch (e: Exception) {
            500 to "{\"message\":\"${e.javaClass.simpleName}\"}"
        }
        val bytes = reply.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    // The event log: only a known appKey may upload; the events of the batch are kept.
    private fun addEvents(call: Call): String {
        val reply = JsonObject()
        if (call.header("appKey") !in apps) {
            reply.addProperty("code", 401)
            reply.addProperty("message", "unknown appKey")
            return reply.toString()
        }
        val batch = call.json().getAsJsonArray("events")
        batch.forEach { events.add(it.asJsonObject) }
        reply.addProperty("code", 200)
        reply.addProperty("message", "ok")
        reply.addProperty("data", batch.size().toString())
        return reply.toString()
    }
}
