// Stand-in for the signalling part of the messaging engine's server, which cannot be had here. It
// runs on the ApiServer (same address, paths under /leia/) and keeps in memory the engine accounts,
// the logged-in clients, and the call sessions with their members, cooperation mode, whiteboard
// strokes and files. A client posts each action as JSON and collects what is routed to it by
// long-polling /leia/poll; a session's members get its whole state after every change.
// Accounts: the users of the data file (login name = mobile, password, engine user id = no), the
// accounts the API server leases, and those added with addAccount.
package standin.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class EngineServer(api: ApiServer) {

    private val apps = api.apps

    /** A member of a session; state and reason are Enums.UserSessionState / StateReason numbers. */
    data class Member(
        val userId: String, val name: String, val inviter: String, var deviceType: Int,
        var state: Int = CALLING, var reason: Int = 0, var close: Int = 0,
        var video: Boolean = false, var mic: Boolean = true, var speaker: Boolean = true,
    )

    /** The cooperation mode (Entity.CooperationType number), who switched it, and its image. */
    data class Coop(
        val type: Int = 0, val ownerId: String = "", val beCtrlId: String = "",
        val ownerUrl: String = "", val file: String = "",
    )

    /** A session as its members get it; closeReason is a Retcode.RetCode number. */
    class Session(val id: String, val roomId: String, val roomKey: Int, val callerId: String, val sourceId: String) {
        var version = 0
        var talking = false
        var closed = false
        var closeReason = 0
        val members = LinkedHashMap<String, Member>()
        var coop = Coop()
        @Transient val strokes = ArrayList<Pair<String, String>>()
    }

    private class Account(val password: String, val userId: String, val name: String)

    private class Client(val token: String, val account: Account, val deviceType: Int) {
        val events = LinkedBlockingQueue<JsonObject>()
        @Volatile var online = false
    }

    private val gson = Gson()
    private val accounts = ConcurrentHashMap<String, Account>()
    private val clients = ConcurrentHashMap<String, Client>()
    private val sessions = LinkedHashMap<String, Session>()
    private val files = ConcurrentHashMap<String, String>()
    private var count = 0

    private val actions: Map<String, (Client, JsonObject) -> JsonObject> = mapOf(
        "logout" to ::logout, "im" to ::im, "call" to ::call, "join" to ::join, "invite" to ::invite,
        "accept" to ::accept, "hangup" to ::hangup, "state" to ::state, "sync" to ::sync, "erase" to ::erase,
        "coop" to ::coop, "file" to ::file, "download" to ::download,
    )

    init {
        api.users.forEach { addAccount(it.mobile, it.password, it.no, it.name) }
        // The accounts that the API server leases to devices log in with their engine id as user id.
        api.accountListeners.add { account, leased ->
            val name = api.users.firstOrNull { it.no == account.employeeNo }?.name ?: account.login
            if (leased) addAccount(account.login, account.password, account.id.toString(), name) else accounts.remove(account.login)
        }
        api.route("/leia/login") { login(it.json()).toString() }
        api.route("/leia/poll") { poll(it.json()).toString() }
        for ((op, action) in actions) api.route("/leia/$op") { call ->
            val body = call.json()
            val client = clients[body.str("token")]
            (if (client == null) fail() else synchronized(this) { action(client, body) }).toString()
        }
    }

    /** Adds (or replaces) the engine account that logs in with this name and password as userId. */
    fun addAccount(login: String, password: String, userId: String, name: String) {
        accounts[login] = Account(password, userId, name)
    }

    private fun login(body: JsonObject): JsonObject {
        val (user, password) = unseal(body.str("user")) ?: (body.str("user") to body.str("password"))
        val account = accounts[user]
        if (account == null || account.password != password) return fail()
        val client = Client(UUID.randomUUID().toString(), account, body["deviceType"].asInt)
        clients[client.token] = client
        return ok().apply { addProperty("token", client.token); addProperty("userId", account.userId) }
    }

    private fun poll(body: JsonObject): JsonObject {
        val client = clients[body.str("token")] ?: return fail()
        val events = ArrayList<JsonObject>()
        client.events.poll(10, TimeUnit.SECONDS)?.let { events.add(it); client.events.drainTo(events) }
        return ok().apply { add("events", JsonArray().apply { events.forEach(::add) }) }
    }

    private fun logout(client: Client, body: JsonObject): JsonObject {
        sessions.values.filter { !it.closed }.forEach { leave(it, client.account.userId, RET_NORMAL) }
        clients.remove(client.token)
        client.events.add(event("bye"))
        return ok()
    }

    private fun im(client: Client, body: JsonObject): JsonObject {
        client.online = body["on"].asBoolean
        return ok()
    }

    private fun call(client: Client, body: JsonObject): JsonObject {
        count++
        val s = Session("S$count", "R$count", 100000 + (0..899999).random(), client.account.userId, body.str("sourceId"))
        sessions[s.id] = s
        s.members[s.callerId] = Member(s.callerId, client.account.name, "", client.deviceType, TALKING, CONNECTED)
        invite(s, s.callerId, body["users"].asJsonArray.map { it.asString })
        return reply(s)
    }

    private fun invite(client: Client, body: JsonObject): JsonObject {
        val s = live(body) ?: return fail()
        if (s.members[client.account.userId]?.state != TALKING) return fail()
        invite(s, client.account.userId, body["users"].asJsonArray.map { it.asString })
        return reply(s)
    }

    // Rings each user who is online and in no other live session; the others join as out.
    private fun invite(s: Session, inviter: String, users: List<String>) {
        var reason = RET_NORMAL
        for (userId in users.filter { it != inviter && (s.members[it]?.state ?: OUT) == OUT }) {
            val target = online(userId).lastOrNull()
            val member = Member(userId, accounts.values.firstOrNull { it.userId == userId }?.name ?: "", inviter, target?.deviceType ?: 0)
            if (target == null) member.out(UNREACHABLE, RET_TARGET_LOGIN)
            else if (sessions.values.any { !it.closed && it.members[userId]?.state.let { st -> st == TALKING || st == CALLING } }) member.out(BUSY, RET_BUSY)
            if (member.state == OUT) reason = member.close
            s.members[userId] = member
        }
        update(s, reason)
    }

    private fun accept(client: Client, body: JsonObject): JsonObject {
        val s = live(body) ?: return fail()
        val member = s.members[client.account.userId]?.takeIf { it.state == CALLING } ?: return fail()
        member.talk(client, body)
        update(s, RET_NORMAL)
        return reply(s)
    }

    private fun join(client: Client, body: JsonObject): JsonObject {
        val s = sessions.values.firstOrNull { !it.closed && it.roomId == body.str("roomId") && it.roomKey == body["roomKey"].asInt }
            ?: return fail()
        val userId = client.account.userId
        s.members.getOrPut(userId) { Member(userId, client.account.name, "", client.deviceType) }.talk(client, body)
        update(s, RET_NORMAL)
        return reply(s)
    }

    // Leaves the session, refuses it while ringing, or (with "user") removes another member.
    private fun hangup(client: Client, body: JsonObject): JsonObject {
        val s = live(body) ?: return fail()
        val self = client.account.userId
        val user = body.str("user").ifEmpty { self }
        if (user != self && s.members[self]?.state != TALKING) return fail()
        if (!leave(s, user, if (user == self) RET_NORMAL else RET_REMOVED)) return fail()
        return reply(s)
    }

    private fun leave(s: Session, userId: String, close: Int): Boolean {
        val member = s.members[userId]?.takeIf { it.state != OUT } ?: return false
        if (member.state == CALLING) member.out(REFUSED, RET_DECLINE) else member.out(NORMAL_EXIT, close)
        update(s, if (member.reason == REFUSED) RET_DECLINE else RET_NORMAL)
        return true
    }

    // The member's own video, microphone and speaker.
    private fun state(client: Client, body: JsonObject): JsonObject {
        val s = live(body) ?: return fail()
        val member = s.members[client.account.userId]?.takeIf { it.state == TALKING } ?: return fail()
        body["video"]?.let { member.video = it.asBoolean }
        body["mic"]?.let { member.mic = it.asBoolean }
        body["speaker"]?.let { member.speaker = it.asBoolean }
        update(s, RET_NORMAL)
        return reply(s)
    }

    // In-call data for the other talking members; the board keeps its strokes (300) until cleared (307).
    private fun sync(client: Client, body: JsonObject): JsonObject {
        val s = talking(client, body) ?: return fail()
        val code = body["code"].asInt
        val data = body.str("data")
        if (code == 300) s.strokes.add(client.account.userId to data)
        if (code == 307) s.strokes.clear()
        val ev = event("sync").apply { addProperty("code", code); addProperty("data", data) }
        send(s, ev, if (code == 307) null else client.account.userId)
        return ok()
    }

    // Takes back the sender's last stroke; every talking member gets the strokes that remain.
    private fun erase(client: Client, body: JsonObject): JsonObject {
        val s = talking(client, body) ?: return fail()
        val last = s.strokes.indexOfLast { it.first == client.account.userId }
        if (last < 0) return fail()
        s.strokes.removeAt(last)
        send(s, event("strokes").apply { add("strokes", JsonArray().apply { s.strokes.forEach { add(it.second) } }) }, null)
        return ok()
    }

    // One cooperation mode at a time: switching on is refused while another member's or another
    // mode is on; switching off gives Normal, keeping the last mode's image. Each switch starts a
    // new board.
    private fun coop(client: Client, body: JsonObject): JsonObject {
        val s = talking(client, body) ?: return fail()
        val self = client.account.userId
        val type = body["type"].asInt
        if (body["on"].asBoolean) {
            if (s.coop.type != 0 && (s.coop.type != type || s.coop.ownerId != self)) return fail()
            val file = if (body.has("data")) store(s, body.str("name"), body.str("data")) else ""
            s.coop = Coop(type, self, body.str("beCtrlId"), body.str("url"), file)
        } else {
            if (s.coop.type != type) return fail()
            s.coop = s.coop.copy(type = 0, ownerId = self)
        }
        s.strokes.clear()
        update(s, RET_NORMAL)
        return reply(s)
    }

    private fun file(client: Client, body: JsonObject): JsonObject {
        val s = talking(client, body) ?: return fail()
        val path = store(s, body.str("name"), body.str("data"))
        val ev = event("file").apply {
            addProperty("type", body["type"].asInt); addProperty("name", body.str("name")); addProperty("path", path)
        }
        send(s, ev, client.account.userId)
        return ok().apply { addProperty("path", path) }
    }

    private fun download(client: Client, body: JsonObject): JsonObject {
        val data = files[body.str("path")] ?: return fail()
        return ok().apply { addProperty("data", data) }
    }

    private fun store(s: Session, name: String, data: String): String {
        val path = "/channel/${s.id}/${files.size + 1}/$name"
        files[path] = data
        return path
    }

    // Settles the session after a change (talking from two talking members on; closed when none
    // is left talking, or one after talking or ringing has ended) and sends it to its members.
    private fun update(s: Session, reason: Int) {
        val talking = s.members.values.count { it.state == TALKING }
        if (talking >= 2) s.talking = true
        if (!s.closed && (talking == 0 || talking < 2 && (s.talking || s.members.values.none { it.state == CALLING }))) {
            s.closed = true
            s.closeReason = if (s.talking) RET_NORMAL else reason
        }
        s.version++
        val ev = event("session").apply { add("session", gson.toJsonTree(s)) }
        s.members.keys.forEach { userId -> online(userId).forEach { it.events.add(ev) } }
    }

    private fun send(s: Session, ev: JsonObject, except: String?) {
        ev.addProperty("session", s.id)
        s.members.values.filter { it.state == TALKING && it.userId != except }
            .forEach { member -> online(member.userId).forEach { it.events.add(ev) } }
    }

    private fun Member.out(reason: Int, close: Int) {
        state = OUT; this.reason = reason; this.close = close
    }

    private fun Member.talk(client: Client, body: JsonObject) {
        state = TALKING; reason = CONNECTED; close = 0; deviceType = client.deviceType; mic = !body["mute"].asBoolean
    }

    private fun online(userId: String) = clients.values.filter { it.online && it.account.userId == userId }
    private fun live(body: JsonObject) = sessions[body.str("session")]?.takeIf { !it.closed }
    private fun talking(client: Client, body: JsonObject) = live(body)?.takeIf { it.members[client.account.userId]?.state == TALKING }
    private fun reply(s: Session) = ok().apply { add("session", gson.toJsonTree(s)) }
    private fun event(name: String) = JsonObject().apply { addProperty("ev", name) }
    /**
     * A login sealed in AES mode: the user name is the Base64 of {"a": login, "p": password, "t", "n"},
     * PKCS7-padded and AES/ECB-encrypted with an app's md5(secret) as key; null when no app's key opens it.
     */
    private fun unseal(sealed: String): Pair<String, String>? = apps.values.firstNotNullOfOrNull { secret ->
        runCatching {
            val key = java.security.MessageDigest.getInstance("MD5").digest(secret.toByteArray()).joinToString("") { "%02x".format(it) }
            val cipher = javax.crypto.Cipher.getInstance("AES/ECB/NoPadding")
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, javax.crypto.spec.SecretKeySpec(key.toByteArray(), "AES"))
            val plain = cipher.doFinal(java.util.Base64.getDecoder().decode(sealed))
            val json = com.google.gson.JsonParser.parseString(String(plain, 0, plain.size - plain.last(), Charsets.UTF_8)).asJsonObject
            json.str("a") to json.str("p")
        }.getOrNull()
    }

    private fun ok() = JsonObject().apply { addProperty("ok", true) }
    private fun fail() = JsonObject().apply { addProperty("ok", false) }
    private fun JsonObject.str(name: String) = get(name)?.asString ?: ""

    companion object {
        // Enums.UserSessionState, Enums.StateReason and Retcode.RetCode numbers.
        const val CALLING = 0
        const val OUT = 1
        const val TALKING = 4
        const val NORMAL_EXIT = 1
        const val BUSY = 3
        const val CONNECTED = 4
        const val UNREACHABLE = 8
        const val REFUSED = 9
        const val RET_TARGET_LOGIN = 11
        const val RET_NORMAL = 20
        const val RET_BUSY = 21
        const val RET_DECLINE = 22
        const val RET_REMOVED = 45
    }
}
