// Stand-in for the messaging engine's native library, which cannot be had here: one client of the
// engine part of the stand-in server (standin.server.EngineServer). The Robolectric shadows beside
// this file run LeiaBoxEngine's managers on one of these; a test or the start makes another to play
// the other party of a call. It reports what the engine reports (Handler.HandlerMsgIds numbers with
// their protobuf payloads) to its listener, in order, on its own thread.
package standin.engine

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.miriren.common.entity.proto.EntityOuterClass.Entity
import com.miriren.common.entity.proto.Enums
import com.miriren.common.entity.proto.Handler.HandlerMsgIds.*
import com.miriren.common.entity.proto.Sync.CSync
import standin.server.EngineServer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import java.util.concurrent.Executors
import kotlin.concurrent.thread

class EngineClient(private val rootDir: File, private val deviceType: Int, private val listener: Listener) {

    fun interface Listener {
        fun onMessage(code: Int, buffer: ByteArray?, string: String?)
    }

    private class View(val handle: Long, var data: EngineServer.Session, var receiverUrl: String = "")

    private val gson = Gson()
    private val engine = Executors.newSingleThreadExecutor { Thread(it, "engine").apply { isDaemon = true } }
    private val views = ArrayList<View>()
    @Volatile private var token: String? = null
    var serverDomain = ""
        private set
    @Volatile var userId = ""
        private set
    /** The in-call data (300-321) that reached this client, in order: its code and payload. */
    val received = java.util.concurrent.CopyOnWriteArrayList<Pair<Int, ByteArray>>()
    /** IMManager.IMState ordinal. */
    @Volatile var imState = 0
        private set

    fun dir(name: String): String = File(rootDir, name).apply { mkdirs() }.path

    fun setServer(protocol: Int, ip: String, port: String) {
        serverDomain = "${if (protocol == 1) "https" else "http"}://$ip:$port"
    }

    fun login(user: String, password: String) = engine.execute {
        val reply = post("login", "user" to user, "password" to password, "deviceType" to deviceType)
        if (!reply.ok) return@execute emit(HD_MSG_ACCOUNT_LOGIN_FAILED_VALUE)
        val token = reply.str("token")
        this.token = token
        userId = reply.str("userId")
        synchronized(views) { views.clear() }
        poll(token)
        emit(HD_MSG_ACCOUNT_LOGIN_SUCCESS_VALUE)
    }

    fun logout() = engine.execute {
        close()
        emit(HD_MSG_ACCOUNT_LOGOUT_SUCCESS_VALUE)
    }

    /** Logs out without a message and forgets the sessions. */
    fun close() {
        if (token != null) post("logout")
        token = null
        userId = ""
        imState = 0
        synchronized(views) { views.clear() }
    }

    // Waits for a second confirmation (secondConfirm) unless autoConfirm.
    fun connectIM(autoConfirm: Boolean) = engine.execute {
        imState = 1
        emit(HD_MSG_IM_CONNECTING_VALUE)
        if (token == null) {
            imState = 4
            emit(HD_MSG_IM_CONNECT_FAILED_VALUE)
        } else if (!autoConfirm) {
            imState = 2
            emit(HD_MSG_IM_WAIT_FOR_CONFIRM_VALUE)
        } else {
            confirm()
        }
    }

    fun secondConfirm() = engine.execute { if (imState == 2) confirm() }

    private fun confirm() {
        val ok = post("im", "on" to true).ok
        imState = if (ok) 3 else 4
        emit(if (ok) HD_MSG_IM_CONNECTED_VALUE else HD_MSG_IM_CONNECT_FAILED_VALUE)
    }

    fun disconnectIM() = engine.execute {
        post("im", "on" to false)
        imState = 0
        emit(HD_MSG_IM_UNCONNECT_VALUE)
    }

    // Collects what the server routes to this client until logout; a lost server is reported.
    private fun poll(token: String) = thread(isDaemon = true, name = "engine-poll") {
        while (this.token == token) {
            val reply = post("poll")
            if (!reply.ok) {
                engine.execute {
                    if (this.token == token && imState == 3) {
                        imState = 5
                        emit(HD_MSG_IM_CONNECT_LOST_VALUE)
                    }
                }
                break
            }
            reply["events"].asJsonArray.forEach { engine.execute { if (this.token == token) handle(it.asJsonObject) } }
        }
    }

    private fun handle(ev: JsonObject) {
        when (ev.str("ev")) {
            "session" -> apply(ev["session"])
            "sync" -> decode(ev.str("data")).let { received.add(ev["code"].asInt to it); emit(ev["code"].asInt, it) }
            "strokes" -> emit(HD_MSG_CHANNEL_NOTIFY_DRAWREVOKE_VALUE, CSync.DrawDataArrayNotify.newBuilder()
                .addAllDrawDatas(ev["strokes"].asJsonArray.map { CSync.DrawDataWebNotify.parseFrom(decode(it.asString)) })
                .build().toByteArray())
            "file" -> receive(ev["type"].asInt, ev.str("name"), ev.str("path"))
        }
    }

    private fun receive(type: Int, name: String, path: String) {
        emit(HD_MSG_CHANNEL_MESSAGE_STATUS_CHANGE_VALUE, msgInfo(5, type, "", path, name))
        val file = download(path, name)
        emit(HD_MSG_CHANNEL_MESSAGE_STATUS_CHANGE_VALUE, msgInfo(if (file.isEmpty()) 7 else 6, type, file, path, name))
    }

    private fun download(path: String, name: String): String {
        val reply = post("download", "path" to path)
        if (!reply.ok) return ""
        return File(dir("channel"), name).apply { writeBytes(decode(reply.str("data"))) }.path
    }

    // ---- calls (CallManager) ----

    fun call(userIds: Array<String>, sourceId: String): String =
        post("call", "users" to userIds, "sourceId" to sourceId).let { if (it.ok) apply(it["session"]) else "" }

    fun join(roomId: String, roomKey: Int, mute: Boolean): String =
        post("join", "roomId" to roomId, "roomKey" to roomKey, "mute" to mute).let { if (it.ok) apply(it["session"]) else "" }

    fun invite(sessionId: String, userIds: Array<String>) = act("invite", sessionId, "users" to userIds)

    fun accept(sessionId: String, mute: Boolean) = act("accept", sessionId, "mute" to mute)

    fun hangup(sessionId: String) = act("hangup", sessionId)

    private fun act(op: String, sessionId: String, vararg fields: Pair<String, Any>): Boolean {
        val reply = post(op, "session" to sessionId, *fields)
        if (reply.ok) apply(reply["session"])
        return reply.ok
    }

    /** Handle of the latest session that is not closed for this user, or 0. */
    fun current(): Long = synchronized(views) { views.lastOrNull { state(it.data) != 5 }?.handle ?: 0 }

    fun handleOf(sessionId: String): Long = synchronized(views) { views.firstOrNull { it.data.id == sessionId }?.handle ?: 0 }

    fun handleOfRoom(roomId: String): Long = synchronized(views) { views.lastOrNull { it.data.roomId == roomId }?.handle ?: 0 }

    // ---- one session (CallSession) ----

    fun session(handle: Long): EngineServer.Session? = synchronized(views) { views.firstOrNull { it.handle == handle }?.data }

    fun sessionState(handle: Long) = session(handle)?.let(::state) ?: 0

    fun callType(handle: Long) = session(handle)?.members?.get(userId)?.inviter.let {
        if (it.isNullOrEmpty()) Enums.CallType.OUTGOING_VALUE else Enums.CallType.INCOMING_VALUE
    }

    fun closeReason(handle: Long) = session(handle)?.let(::closeReason) ?: 0

    fun users(handle: Long): ByteArray? = session(handle)?.let { s ->
        Entity.ChannelUserData.newBuilder().addAllChannelUserArray(s.members.values.map(::userInfo)).build().toByteArray()
    }

    fun user(handle: Long, userId: String): ByteArray? = session(handle)?.members?.get(userId)?.let { userInfo(it).toByteArray() }

    fun cooperation(handle: Long): ByteArray? = synchronized(views) {
        views.firstOrNull { it.handle == handle }?.let { coopInfo(it.data, it.receiverUrl).toByteArray() }
    }

    /** Own video, microphone or speaker; another member's camera or microphone by remote control. */
    fun switchOwn(handle: Long, ownerId: String, field: String, on: Boolean): Int {
        if (ownerId != userId) return when (field) {
            "video" -> remote(handle, Enums.RemoteControlType.RCCamera_VALUE, on, ownerId)
            "mic" -> remote(handle, Enums.RemoteControlType.RCMic_VALUE, on, ownerId)
            else -> RET_NOT_ALLOWED
        }
        val id = session(handle)?.id ?: return RET_SYSTEM_ERROR
        return if (act("state", id, field to on)) 0 else RET_SYSTEM_ERROR
    }

    fun remote(handle: Long, type: Int, on: Boolean, userId: String) = sync(handle, HD_MSG_CHANNEL_NOTIFY_REMOTE_CONTROL_VALUE,
        CSync.RemoteControl.newBuilder().setType(type).setOnOff(on).setControledUserId(userId).build().toByteArray())

    /** Removes another member from the session. */
    fun remove(handle: Long, userId: String): Int {
        val id = session(handle)?.id ?: return RET_SYSTEM_ERROR
        return if (act("hangup", id, "user" to userId)) 0 else RET_SYSTEM_ERROR
    }

    /** Sends in-call data (300-321) to the other members; a refusal is reported as its failure message. */
    fun sync(handle: Long, code: Int, data: ByteArray): Int {
        val ok = session(handle)?.let { post("sync", "session" to it.id, "code" to code, "data" to encode(data)).ok } ?: false
        if (!ok) emit(if (code == HD_MSG_CHANNEL_NOTIFY_DRAWCLEAR_VALUE) HD_MSG_CHANNEL_NOTIFY_DRAWCLEAR_FAILDED_VALUE else code + 1)
        return if (ok) 0 else RET_SYSTEM_ERROR
    }

    fun erase(handle: Long) {
        val ok = session(handle)?.let { post("erase", "session" to it.id).ok } ?: false
        if (!ok) emit(HD_MSG_CHANNEL_NOTIFY_DRAWREVOKE_FAILDED_VALUE)
    }

    /** Switches a cooperation mode; a freeze sends its image to the others. */
    fun cooperate(handle: Long, type: Entity.CooperationType, on: Boolean, beCtrlId: String, imgPath: String = "") {
        val id = session(handle)?.id
        val image = File(imgPath)
        val fields = mutableListOf<Pair<String, Any>>("type" to type.number, "on" to on, "beCtrlId" to beCtrlId, "url" to imgPath)
        if (on && image.isFile) fields += listOf("name" to image.name, "data" to encode(image.readBytes()))
        if (id == null || !act("coop", id, *fields.toTypedArray())) emit(COOP_FAILED.getValue(type))
    }

    /** Sends a file to the other members: type 1 a whiteboard image, 2 a file. */
    fun sendFile(handle: Long, type: Int, path: String) {
        val id = session(handle)?.id ?: return
        engine.execute {
            val file = File(path)
            emit(HD_MSG_CHANNEL_MESSAGE_STATUS_CHANGE_VALUE, msgInfo(1, type, path, "", file.name))
            val reply = if (!file.isFile) JsonObject() else
                post("file", "session" to id, "type" to type, "name" to file.name, "data" to encode(file.readBytes()))
            if (!reply.ok) return@execute emit(HD_MSG_CHANNEL_MESSAGE_STATUS_CHANGE_VALUE, msgInfo(3, type, path, "", file.name))
            emit(HD_MSG_CHANNEL_PROGRESS_NOTIFY_VALUE, null, "100")
            val url = gson.toJson(mapOf("type" to type.toString(), "text" to reply.str("path"), "filename" to file.name, "filesize" to file.length()))
            emit(HD_MSG_CHANNEL_MESSAGE_STATUS_CHANGE_VALUE, msgInfo(2, type, path, url, file.name))
        }
    }

    // ---- the session as this user sees it ----

    // Keeps the newer of two versions and reports what changed: the session state (60), and while
    // this user talks, the other members who joined (61), changed (62) or quit (63), and the
    // cooperation mode (200).
    private fun apply(json: com.google.gson.JsonElement): String {
        val data = gson.fromJson(json, EngineServer.Session::class.java)
        synchronized(views) {
            var view = views.firstOrNull { it.data.id == data.id }
            if (view != null && view.data.version >= data.version) return data.id
            val old = view?.data
            if (view == null) view = View((views.lastOrNull()?.handle ?: 0) + 1, data).also { views.add(it) }
            view.data = data
            val state = state(data)
            val stateInfo = Entity.SessionStateInfo.newBuilder().setSessionId(data.id).setSessionState(state)
                .setCloseReason(closeReason(data)).build().toByteArray()
            val changed = old == null || state(old) != state
            if (changed && state == 4) emit(HD_MSG_CALL_SESSION_STATE_CHANGED_VALUE, stateInfo)
            if (data.members[userId]?.state == EngineServer.TALKING) {
                val before = if (old?.members?.get(userId)?.state == EngineServer.TALKING) old.members else emptyMap()
                for (member in data.members.values.filter { it.userId != userId }) {
                    val was = before[member.userId]
                    val code = when {
                        member.state == EngineServer.TALKING && was?.state != EngineServer.TALKING -> HD_MSG_CALL_USER_JOINED_VALUE
                        member.state != EngineServer.TALKING && was?.state == EngineServer.TALKING -> HD_MSG_CALL_USER_QUITED_VALUE
                        member != was -> HD_MSG_CALL_USER_STATE_CHANGED_VALUE
                        else -> continue
                    }
                    emit(code, Entity.SessionUserStateInfo.newBuilder().setSessionId(data.id).setUserInfo(userInfo(member)).build().toByteArray())
                }
                if (data.coop != old?.coop && (old != null || data.coop.type != 0)) coopChanged(view, data)
            }
            if (changed && state != 4) emit(HD_MSG_CALL_SESSION_STATE_CHANGED_VALUE, stateInfo)
            return data.id
        }
    }

    // A freeze image from another member is fetched into the channel folder before the change is reported.
    private fun coopChanged(view: View, data: EngineServer.Session) = engine.execute {
        if (data.coop.file.isNotEmpty() && data.coop.ownerId != userId && data.coop.type != 0) {
            view.receiverUrl = download(data.coop.file, data.coop.file.substringAfterLast('/'))
        }
        listener.onMessage(HD_MSG_CHANNEL_COOPERATION_MODE_CHANGE_VALUE, coopInfo(data, view.receiverUrl).toByteArray(), null)
    }

    private fun state(s: EngineServer.Session): Int {
        val self = s.members[userId]
        return when {
            s.closed || self == null || self.state == EngineServer.OUT -> Enums.CallSessionState.SESSION_CLOSED_VALUE
            self.state == EngineServer.CALLING -> Enums.CallSessionState.SESSION_WAIT_FOR_ANSWER_VALUE
            s.talking -> Enums.CallSessionState.SESSION_TALKING_VALUE
            else -> Enums.CallSessionState.SESSION_CALLING_VALUE
        }
    }

    private fun closeReason(s: EngineServer.Session): Int {
        if (state(s) != Enums.CallSessionState.SESSION_CLOSED_VALUE) return 0
        val self = s.members[userId]
        return if (self?.state == EngineServer.OUT && self.close != 0) self.close else s.closeReason
    }

    private fun userInfo(m: EngineServer.Member) = Entity.ChannelUserStateInfo.newBuilder().setUserID(m.userId)
        .setUserName(m.name).setIsSelf(m.userId == userId).setIsVideoOpen(m.video).setIsMicOpen(m.mic)
        .setIsSpeakerOpen(m.speaker).setDeviceType(m.deviceType).setSessionState(m.state).setStateReason(m.reason).build()

    private fun coopInfo(s: EngineServer.Session, receiverUrl: String) = Entity.ChannelCooperationInfo.newBuilder()
        .setType(Entity.CooperationType.forNumber(s.coop.type)).setOwnerId(s.coop.ownerId).setBeCtrlId(s.coop.beCtrlId)
        .setOwnerUrl(s.coop.ownerUrl).setReceiverUrl(receiverUrl).build()

    private fun msgInfo(status: Int, type: Int, localPath: String, url: String, name: String) = Entity.ChannelMsgInfo.newBuilder()
        .setStatus(status).setType(type).setLocalPath(localPath).setUrl(url).setFileName(name).build().toByteArray()

    private fun emit(code: Int, buffer: ByteArray? = null, string: String? = null) =
        engine.execute { listener.onMessage(code, buffer, string) }

    // One action on the engine server; a failed request counts as a refusal.
    private fun post(op: String, vararg fields: Pair<String, Any?>): JsonObject = try {
        val body = JsonObject().apply {
            addProperty("token", token)
            fields.forEach { (name, value) -> add(name, gson.toJsonTree(value)) }
        }
        val connection = URL("$serverDomain/leia/$op").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.readTimeout = 30_000
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        JsonParser.parseString(connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }).asJsonObject
    } catch (e: Exception) {
        JsonObject()
    }

    private val JsonObject.ok get() = get("ok")?.asBoolean == true
    private fun JsonObject.str(name: String) = get(name)?.asString ?: ""
    private fun encode(data: ByteArray) = Base64.getEncoder().encodeToString(data)
    private fun decode(data: String) = Base64.getDecoder().decode(data)

    companion object {
        // Retcode.RetCode numbers returned by refused actions.
        const val RET_SYSTEM_ERROR = 7
        const val RET_NOT_ALLOWED = 16

        private val COOP_FAILED = mapOf(
            Entity.CooperationType.RealTimeAnnotation to HD_MSG_CHANNEL_COOPERATION_MARK_FAILDED_VALUE,
            Entity.CooperationType.Freeze to HD_MSG_CHANNEL_COOPERATION_FREEZE_FAILDED_VALUE,
            Entity.CooperationType.WhiteBoard to HD_MSG_CHANNEL_COOPERATION_BOARD_FAILDED_VALUE,
            Entity.CooperationType.SlamAnnotation to HD_MSG_CHANNEL_COOPERATION_SLAM_FAILDED_VALUE,
            Entity.CooperationType.ScreenShare to HD_MSG_CHANNEL_COOPERATION_SCREEN_SHARE_FAILDED_VALUE,
        )
    }
}
