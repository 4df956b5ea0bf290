// Stand-in for the SDK's servers (the HTTP API server and the event-log server), which cannot be
// had here. It listens on 127.0.0.1 only and answers from state kept in memory; its apps, users,
// organisations and settings come from a data file (stubs/data/users.json, or the file named by
// -Dstubs.data). Each API area registers its routes from the file beside this one: UserRoutes
// (accounts, binding, contacts, settings), ConferenceRoutes, ScheduleRoutes, RecordRoutes (slice
// uploads and tags), and SentryRoutes (the crash-report server's envelope endpoint). It accepts any
// signature and keeps each request's `uuid`.
package standin.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

class ApiServer(dataFile: File = File(System.getProperty("stubs.data", "stubs/data/users.json"))) {

    /** One request as a route sees it: its path, query, headers and body (as sent, and as text). */
    class Call(val exchange: HttpExchange, val bytes: ByteArray) {
        val body: String = bytes.toString(Charsets.UTF_8)
        val query: Map<String, String> = decodeForm(exchange.requestURI.rawQuery.orEmpty())

        /** Query, form and multipart (text) parameters merged: callers send a path either way. */
        val params: Map<String, String> by lazy { query + bodyParams() }

        fun header(name: String): String? = exchange.requestHeaders.getFirst(name)
        fun json(): JsonObject = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject

        /** A parameter, or null when it is absent or empty. */
        fun param(name: String): String? = params[name]?.takeIf { it.isNotEmpty() }
        fun need(name: String): String = param(name) ?: throw ApiError(ERR_PARAM, "missing $name")
        fun int(name: String): Int = need(name).toIntOrNull() ?: throw ApiError(ERR_PARAM, "$name is not a number")
        fun int(name: String, default: Int): Int = param(name)?.toIntOrNull() ?: default

        private fun bodyParams(): Map<String, String> {
            val type = header("Content-Type").orEmpty()
            return when {
                type.startsWith("application/x-www-form-urlencoded") -> decodeForm(body)
                type.startsWith("multipart/") -> {
                    val boundary = "--" + type.substringAfter("boundary=").trim('"')
                    body.split(boundary).filter { it.contains("\r\n\r\n") }.associate { part ->
                        val head = part.substringBefore("\r\n\r\n")
                        head.substringAfter("name=\"").substringBefore('"') to
                            part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
                    }
                }
                else -> emptyMap()
            }
        }

        private companion object {
            /** A repeated name keeps its first value: the request's own, before what an interceptor appends. */
            fun decodeForm(text: String) = LinkedHashMap<String, String>().apply {
                text.split('&').filter { it.contains('=') }
                    .forEach { putIfAbsent(URLDecoder.decode(it.substringBefore('='), "UTF-8"), URLDecoder.decode(it.substringAfter('='), "UTF-8")) }
            }
        }
    }

    /** A refused request: answered with retCode [code], [message] as comment, and [data]. */
    class ApiError(val code: Int, message: String, val data: Any? = null) : Exception(message)

    /** What a route answers when the envelope needs more than `data` (the upload calls' `uploadMark`). */
    class Reply(val data: Any?, val uploadMark: Boolean? = null)

    /** A user of the data file; the JSON keys are these names. */
    class User(
        val no: String = "", val loginName: String = "", val password: String = "", val name: String = "",
        val mobile: String = "", val orgNo: String = "", val avatar: String = "", val bgColor: String = "",
        val comment: String = "", val state: String = "", val type: String = "", val corpNo: String = "",
        val token: String = "", val createTime: String = "",
    )

    /**
     * An engine ("leia") account leased to one device of user [employeeNo] by
     * /sdk.leia.account.apply.do. The engine logs in with [login] (the reply's `mobile`) and
     * [password] (the configuration's `other.up`); [id] is its engine user id, which the
     * conferences hand out as the member's `leiaID`. Freed by /sdk.leia.account.free.do, or when
     * not kept for [LEASE_SECONDS].
     */
    class EngineAccount(val id: Int, val login: String, val password: String, val employeeNo: String, val uuid: String) {
        @Volatile var keptAt: Long = System.currentTimeMillis()
    }

    val gson: Gson = GsonBuilder().serializeNulls().create()
    val data: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject
    val apps: Map<String, String> = data.getAsJsonArray("apps").associate {
        it.asJsonObject["appKey"].asString to it.asJsonObject["secret"].asString
    }
    val users: List<User> = data.getAsJsonArray("users").map { gson.fromJson(it, User::class.java) }

    /** The engine accounts leased now, by login name: the engine's signalling part logs these in. */
    val engineAccounts = ConcurrentHashMap<String, EngineAccount>()

    /** Told of each account as it is leased (true) and freed (false). */
    val accountListeners = CopyOnWriteArrayList<(EngineAccount, Boolean) -> Unit>()

    /** The leased account that may log in to the engine with [login] and [password], or null. */
    fun engineLogin(login: String, password: String): EngineAccount? =
        engineAccounts[login]?.takeIf { it.password == password && !expired(it) }

    /** Events accepted by the event-log endpoint, in the order they came. */
    val events = CopyOnWriteArrayList<JsonObject>()

    /** Every route's state is read and changed under this lock. */
    val lock = Any()

    private val routes = HashMap<String, (Call) -> String>()
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val port: Int get() = http.address.port

    val userRoutes: UserRoutes
    val conferenceRoutes: ConferenceRoutes
    val scheduleRoutes: ScheduleRoutes
    val recordRoutes: RecordRoutes
    val sentryRoutes: SentryRoutes

    init {
        http.executor = Executors.newCachedThreadPool()
        http.createContext("/") { exchange -> handle(exchange) }
        route("/report_event_tracking/add", ::addEvents)
        userRoutes = UserRoutes(this)
        conferenceRoutes = ConferenceRoutes(this)
        scheduleRoutes = ScheduleRoutes(this)
        recordRoutes = RecordRoutes(this)
        sentryRoutes = SentryRoutes(this)
    }

    /** The messaging engine's signalling part, on the same address (paths under /leia/). */
    val engine = EngineServer(this)

    fun route(path: String, handler: (Call) -> String) {
        routes[path] = handler
    }

    /** A route for every path under [prefix] (where the path names a part, as Sentry's names the project). */
    fun routeUnder(prefix: String, handler: (Call) -> String) {
        http.createContext(prefix) { exchange -> handle(exchange, handler) }
    }

    /**
     * A route answered in the envelope `{retCode, comment, data, tick}` (tick: the time taken, in
     * seconds): [handler] returns the data (or a [Reply]) and throws [ApiError] to refuse.
     */
    fun api(path: String, handler: (Call) -> Any?) = route(path) { call ->
        val start = System.nanoTime()
        val reply = JsonObject()
        val result: Any? = try {
            synchronized(lock) { handler(call) }.also { reply.addProperty("retCode", 0); reply.addProperty("comment", "ok") }
        } catch (e: Exception) {
            val error = e as? ApiError ?: when (e) {
                is JsonParseException, is IllegalArgumentException -> ApiError(ERR_PARAM, "malformed parameter: ${e.message}")
                else -> throw e
            }
            reply.addProperty("retCode", error.code)
            reply.addProperty("comment", error.message)
            error.data
        }
        if (result is Reply) reply.addProperty("uploadMark", result.uploadMark)
        reply.add("data", gson.toJsonTree(if (result is Reply) result.data else result))
        reply.addProperty("tick", (System.nanoTime() - start) / 1e9f)
        reply.toString()
    }

    fun user(no: String?): User? = users.find { it.no == no }

    fun expired(account: EngineAccount) = System.currentTimeMillis() - account.keptAt > LEASE_SECONDS * 1000L

    fun start() = apply { http.start() }

    fun stop() {
        http.stop(0)
        recordRoutes.dir.deleteRecursively()
    }

    private fun handle(exchange: HttpExchange, handler: ((Call) -> String)? = routes[exchange.requestURI.path]) {
        val (status, reply) = if (handler == null) 404 to "{}" else try {
            200 to handler(Call(exchange, exchange.requestBody.readBytes()))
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

    companion object {
        /** retCodes: a parameter is missing or malformed. */
        const val ERR_PARAM = 1001
        /** Wrong user, password or token, or the caller may not do this. */
        const val ERR_AUTH = 1002
        /** No such user, account, conference, member, schedule or upload. */
        const val ERR_NOT_FOUND = 1003
        /** Already exists: an account held by another device, a live conference, a member. */
        const val ERR_EXISTS = 1004
        /** Not in this state: the conference has ended, an upload's data does not fit. */
        const val ERR_STATE = 1005
        /** A member is already in another live conference. */
        const val ERR_IN_MEETING = 5001

        const val LEASE_SECONDS = 600

        fun stamp(millis: Long = System.currentTimeMillis()): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(millis))
    }
}
