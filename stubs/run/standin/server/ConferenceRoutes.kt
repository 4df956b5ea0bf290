// Part of the stand-in API server (ApiServer.kt): conferences and their members, as UserApi and
// KeepApi call them. A conference goes 0 Create (applied) → 1 MembersReady (members invited or
// entered) → 2 Talking (leia.start) → 3 TalkEnd (fewer than two left) / 4 End (freed) /
// 5 Cancelled; a member 0 ringing → 2 accepted (enter), or 3 refused etc. (cancel's reason),
// 4 timeout (ringing past EXPIRE_SECONDS), 6 terminated (stop, exit, free).
package standin.server

import com.google.gson.JsonObject
import standin.server.ApiServer.ApiError

class ConferenceRoutes(private val server: ApiServer) {

    class Setting(val resolution: Int?)

    class Member(val id: Int, val conferenceID: Int, val memberID: String, val memberName: String, val callerID: String, val avatar: String) {
        val addTime = ApiServer.stamp()
        var enterTime = ""
        var exitTime = ""
        var startTime = ""
        var endTime = ""
        var leiaID = ""
        var state = 0
        val videoTransportMark = 0
        val videoUrl = ""
        val createTime = addTime
        val name = memberName
        var uuid = ""
        var sniffTime = ""
        @Transient val added = System.currentTimeMillis()
        @Transient var keptAt = added
    }

    class Conference(
        val id: Int, val code: String, val creater: String, val userData1: String, val userData2: String, val userData3: String,
        val autoAnswer: String, val setting: Setting,
    ) {
        var channelID = ""
        var groupID = ""
        var channelKey = ""
        var state = 0
        val extCode = 0
        var startTime = ""
        var endTime = ""
        val videoTransportMark = 0
        val videoUrl = ""
        val comment = ""
        val createTime = ApiServer.stamp()
        val members = ArrayList<Member>()

        fun live() = state <= 2
        fun row(no: String?) = members.findLast { it.memberID == no }
        fun liveRows() = members.filter { it.state <= 2 }
    }

    val conferences = ArrayList<Conference>()
    private var memberIds = 0

    /** When each user last sniffed, by user number (shown as the members' `sniffTime`). */
    private val sniffed = HashMap<String, String>()

    init {
        with(server) {
            api("/sdk.leia.ps.conference.apply.do") { c ->
                val no = c.need("employeeNo")
                conferences.find { it.live() && it.creater == no }?.let {
                    throw ApiError(ApiServer.ERR_EXISTS, "a conference of this user is live", reply(it))
                }
                val id = conferences.size + 1
                val conference = Conference(
                    id, c.param("scheduleCode") ?: (300000 + id).toString(), no, c.param("userData1").orEmpty(),
                    c.param("userData2").orEmpty(), c.param("userData3").orEmpty(), c.param("autoAnswer") ?: "1",
                    Setting(c.param("resolution")?.toIntOrNull()),
                )
                conferences.add(conference)
                enter(addMember(conference, no, c.param("name") ?: user(no)?.name ?: no, no), c)
                reply(conference)
            }
            api("/sdk.leia.ps.conference.members.add.do") { c ->
                val conference = live(c.need("id"))
                val names = c.param("members")?.let { gson.fromJson(it, JsonObject::class.java) } ?: JsonObject()
                val nos = c.param("memberNos")?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() } ?: names.keySet().toList()
                val results = nos.map { no ->
                    val code = when {
                        user(no) == null -> ApiServer.ERR_NOT_FOUND
                        conference.row(no)?.let { it.state <= 2 } == true -> ApiServer.ERR_EXISTS
                        busy(no, conference) -> ApiServer.ERR_IN_MEETING
                        else -> 0.also { addMember(conference, no, names[no]?.asString ?: user(no)?.name ?: no, c.need("employeeNo")) }
                    }
                    mapOf("no" to no, "code" to code)
                }
                if (conference.state == 0 && results.any { it["code"] == 0 }) conference.state = 1
                mapOf("result" to results, "memberNos" to results.filter { it["code"] == 0 }.joinToString(",") { it["no"] as String })
            }
            api("/sdk.leia.ps.conference.member.add.by.code.do") { c ->
                val no = c.need("employeeNo")
                val conference = conferences.find { it.live() && it.code == c.need("code") } ?: throw ApiError(ApiServer.ERR_NOT_FOUND, "no live conference with this code")
                if (conference.row(no)?.let { it.state <= 2 } != true) {
                    if (busy(no, conference)) throw ApiError(ApiServer.ERR_IN_MEETING, "already in another conference")
                    addMember(conference, no, c.param("name") ?: user(no)?.name ?: no, conference.creater)
                }
                conference
            }
            api("/sdk.leia.ps.conference.sniff.do") { c ->
                val no = c.need("employeeNo")
                sniffed[no] = ApiServer.stamp()
                conferences.filter { it.live() }.forEach { conference -> conference.row(no)?.sniffTime = sniffed.getValue(no) }
                mapOf(
                    "creater" to conferences.find { it.live() && it.creater == no },
                    "member" to "",
                    "wanted" to conferences.filter { it.live() && it.creater != no && expire(it).row(no)?.state == 0 },  // ringing, also when invited into a talking call
                )
            }
            api("/sdk.leia.ps.conference.enter.do") { c ->
                val conference = live(c.need("id"))
                val row = member(conference, c)
                if (row.state != 0 && row.state != 1 && row.state != 2) throw ApiError(ApiServer.ERR_STATE, "member is no longer invited")
                enter(row, c)
                if (conference.state == 0) conference.state = 1
                null
            }
            api("/sdk.leia.ps.conference.leia.start.do") { c ->
                val conference = live(c.need("id"))
                member(conference, c).startTime = ApiServer.stamp()
                if (conference.channelID.isEmpty()) {
                    conference.channelID = c.param("channelID").orEmpty()
                    conference.groupID = c.param("groupID").orEmpty()
                    conference.channelKey = c.param("channelKey").orEmpty()
                }
                if (conference.startTime.isEmpty()) conference.startTime = ApiServer.stamp()
                conference.state = 2
                null
            }
            api("/sdk.leia.ps.conference.leia.stop.do") { c ->
                val conference = find(c.need("id"))
                leave(member(conference, c)).endTime = ApiServer.stamp()
                if (conference.live() && conference.liveRows().size < 2) end(conference, 3)
                null
            }
            api("/sdk.leia.ps.conference.exit.do") { c ->
                leave(member(find(c.need("id")), c)).exitTime = ApiServer.stamp()
                null
            }
            api("/sdk.leia.ps.conference.free.do") { c ->
                val conference = find(c.need("id"))
                conference.row(c.need("employeeNo"))?.let(::leave)
                if (conference.state <= 3 && (conference.creater == c.need("employeeNo") || conference.liveRows().size < 2)) end(conference, 4)
                null
            }
            api("/sdk.leia.ps.conference.cancel.do") { c ->
                val conference = find(c.need("id"))
                val row = member(conference, c)
                row.state = c.int("reason")
                row.exitTime = ApiServer.stamp()
                if (row.memberID == conference.creater && conference.live()) end(conference, 5)
                null
            }
            api("/sdk.leia.ps.conference.keep.do") { c ->
                member(live(c.need("id")), c).keptAt = System.currentTimeMillis()
                null
            }
            // The state shows the members still in the conference (ringing or in); the detail all.
            api("/sdk.leia.ps.conference.state.do") { c ->
                val conference = find(c.need("id"))
                mapOf("conference" to gson.toJsonTree(conference).asJsonObject.apply { add("members", gson.toJsonTree(conference.liveRows())) })
            }
            api("/sdk.leia.ps.conference.detail.do") { c -> find(c.need("id")) }
            api("/sdk.leia.ps.conference.my.ongoing.get.do") { c ->
                val no = c.need("employeeNo")
                mapOf("items" to conferences.filter { it.live() && expire(it).row(no)?.state.let { s -> s == 1 || s == 2 } })
            }
        }
    }

    /** The user numbers of the members still in conference [id] (ringing or in). */
    fun liveMembers(id: Int): Set<String> = conferences.find { it.id == id }?.liveRows()?.map { it.memberID }?.toSet().orEmpty()

    private fun find(id: String) = conferences.find { it.id.toString() == id }?.let(::expire) ?: throw ApiError(ApiServer.ERR_NOT_FOUND, "no such conference")

    private fun live(id: String) = find(id).takeIf { it.live() } ?: throw ApiError(ApiServer.ERR_STATE, "the conference has ended")

    private fun member(conference: Conference, c: ApiServer.Call) =
        conference.row(c.need("employeeNo")) ?: throw ApiError(ApiServer.ERR_NOT_FOUND, "not a member of this conference")

    /** Whether user [no] is still in a live conference other than [except]. */
    private fun busy(no: String, except: Conference) =
        conferences.any { it !== except && it.live() && expire(it).row(no)?.let { row -> row.state <= 2 } == true }

    private fun addMember(conference: Conference, no: String, name: String, callerID: String) =
        Member(++memberIds, conference.id, no, name, callerID, server.user(no)?.avatar.orEmpty()).also {
            it.sniffTime = sniffed[no].orEmpty()
            conference.members.add(it)
        }

    /** The member is in: its engine id is that of the account its user holds, its uuid the device's. */
    private fun enter(row: Member, c: ApiServer.Call) {
        row.state = 2
        row.enterTime = ApiServer.stamp()
        row.leiaID = server.userRoutes.account(row.memberID)?.id?.toString().orEmpty()
        row.uuid = c.param("uuid").orEmpty()
    }

    private fun leave(row: Member) = row.apply { if (state <= 2) state = 6 }

    private fun end(conference: Conference, state: Int) {
        conference.state = state
        conference.endTime = ApiServer.stamp()
    }

    /** Members left ringing past EXPIRE_SECONDS time out. */
    private fun expire(conference: Conference) = conference.apply {
        val limit = System.currentTimeMillis() - EXPIRE_SECONDS * 1000L
        members.filter { it.state == 0 && it.added < limit }.forEach { it.state = 4 }
    }

    private fun reply(conference: Conference) = mapOf("conference" to conference, "expire" to EXPIRE_SECONDS)

    companion object {
        const val EXPIRE_SECONDS = 60
    }
}
