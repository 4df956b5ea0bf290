// Part of the stand-in API server (ApiServer.kt): schedules, as ScheduleApi and KeepApi call
// them. A schedule is 0 planned, 1 started, 2 finished or 3 deleted; a member 0 invited,
// 1 accepted or 2 declined (its creator is a member who has accepted); each change moves the
// schedule's lastUpdateTick (ms) forward.
package standin.server

import com.google.gson.JsonObject
import standin.server.ApiServer.ApiError

class ScheduleRoutes(private val server: ApiServer) {

    class Schedule(
        val id: Int, val code: String, var type: String, var title: String, var description: String, var startTime: String,
        var scheduledTime: Int, val creater: String, val createrName: String,
    ) {
        var state = 0
        var lastUpdateTick = 0L
        val createTime = ApiServer.stamp()
        @Transient val members = ArrayList<Member>()
        @Transient val materials = ArrayList<Material>()
    }

    class Member(val id: Int, val scheduleID: Int, val memberID: String, val memberName: String, var state: Int) {
        var deleteMark = 0
        val createTime = ApiServer.stamp()
    }

    class Material(val id: Int, val scheduleID: Int, val memberID: String, val storageType: String, val title: String, val data: String) {
        val createTime = ApiServer.stamp()
    }

    val schedules = ArrayList<Schedule>()
    private var ids = 0
    private var tick = 0L

    init {
        with(server) {
            api("/sdk.leia.ps.schedule.create.do") { c ->
                val id = schedules.size + 1
                val creater = c.need("creater")
                val invited = members(c)
                val schedule = Schedule(
                    id, (600000 + id).toString(), c.param("type").orEmpty(), c.need("title"), c.param("description").orEmpty(),
                    c.need("startTime"), c.int("scheduledTime", 0), creater, c.param("createrName") ?: user(creater)?.name.orEmpty(),
                )
                schedules.add(schedule)
                schedule.members.add(Member(++ids, id, creater, schedule.createrName, 1))
                invited.forEach { (no, name) -> if (no != creater) schedule.members.add(Member(++ids, id, no, name, 0)) }
                touch(schedule)
                mapOf("id" to id, "code" to schedule.code)
            }
            api("/sdk.leia.ps.schedule.update.do") { c ->
                own(c).apply {
                    type = c.param("type") ?: type
                    title = c.param("title") ?: title
                    description = c.param("description") ?: description
                    startTime = c.param("startTime") ?: startTime
                    scheduledTime = c.int("scheduledTime", scheduledTime)
                }.let(::touch)
                null
            }
            api("/sdk.leia.ps.schedule.delete.do") { c -> own(c).apply { state = 3 }.let(::touch); null }
            api("/sdk.leia.ps.schedule.start.do") { c -> own(c).apply { state = 1 }.let(::touch); null }
            api("/sdk.leia.ps.schedule.finish.do") { c -> own(c).apply { state = 2 }.let(::touch); null }
            api("/sdk.leia.ps.schedule.member.add.do") { c ->
                val schedule = own(c)
                mapOf("id" to add(schedule, c.need("memberID"), c.param("memberName")).id.toString()).also { touch(schedule) }
            }
            api("/sdk.leia.ps.schedule.members.add.do") { c ->
                val schedule = own(c)
                members(c).map { (no, name) ->
                    try {
                        val row = add(schedule, no, name)
                        mapOf("memberID" to no, "id" to row.id, "retCode" to "0", "comment" to "ok")
                    } catch (e: ApiError) {
                        mapOf("memberID" to no, "id" to 0, "retCode" to e.code.toString(), "comment" to e.message)
                    }
                }.also { touch(schedule) }
            }
            api("/sdk.leia.ps.schedule.member.delete.do") { c ->
                val schedule = own(c)
                member(schedule, c.need("memberID")).deleteMark = 1
                touch(schedule)
                null
            }
            api("/sdk.leia.ps.schedule.accept.do") { c -> find(c).let { member(it, c.need("no")).state = 1; touch(it) }; null }
            api("/sdk.leia.ps.schedule.decline.do") { c -> find(c).let { member(it, c.need("no")).state = 2; touch(it) }; null }
            api("/sdk.leia.ps.schedule.material.add.do") { c ->
                val schedule = find(c)
                val no = c.need("no")
                if (no != schedule.creater) member(schedule, no)
                val material = Material(++ids, schedule.id, no, c.param("storageType").orEmpty(), c.param("title").orEmpty(), c.param("data").orEmpty())
                schedule.materials.add(material)
                touch(schedule)
                mapOf("id" to material.id.toString())
            }
            // The id here is the material's.
            api("/sdk.leia.ps.schedule.material.delete.do") { c ->
                val id = c.int("id")
                val schedule = schedules.find { s -> s.materials.any { it.id == id } } ?: throw ApiError(ApiServer.ERR_NOT_FOUND, "no such material")
                schedule.materials.removeAll { it.id == id }
                touch(schedule)
                null
            }
            api("/sdk.leia.ps.schedule.detail.get.do") { c ->
                val schedule = find(c)
                mapOf("schedule" to schedule, "members" to schedule.members, "materials" to schedule.materials)
            }
            api("/sdk.leia.ps.schedule.recent.items.do") { c ->
                val mine = mine(c.need("no")).filter { it.state != 3 }.sortedByDescending { it.id }
                mapOf("total" to mine.size, "items" to mine.take(c.int("count", 20)))
            }
            api("/sdk.leia.ps.schedule.largest.tick.do") { c -> mapOf("lastUpdateTick" to (mine(c.need("no")).maxOfOrNull { it.lastUpdateTick } ?: 0L)) }
            api("/sdk.leia.ps.schedule.last.updated.items") { c ->
                val since = c.need("lastUpdateTick").toLongOrNull() ?: throw ApiError(ApiServer.ERR_PARAM, "lastUpdateTick is not a number")
                val changed = mine(c.need("no")).filter { it.lastUpdateTick > since }.sortedBy { it.lastUpdateTick }
                mapOf("total" to changed.size, "items" to changed.take(c.int("count", 100)))
            }
        }
    }

    /** The members a request names: a JSON object {"no":"name"}, or numbers joined by commas. */
    private fun members(c: ApiServer.Call): List<Pair<String, String>> {
        val text = c.param("members") ?: return emptyList()
        if (text.trimStart().startsWith("{")) {
            return server.gson.fromJson(text, JsonObject::class.java).entrySet().map { it.key to it.value.asString }
        }
        return text.split(',').map { it.trim() }.filter { it.isNotEmpty() }.map { it to (server.user(it)?.name ?: it) }
    }

    private fun find(c: ApiServer.Call) = schedules.find { it.id == c.int("id") } ?: throw ApiError(ApiServer.ERR_NOT_FOUND, "no such schedule")

    /** The schedule of the request, which only its creator may change. */
    private fun own(c: ApiServer.Call) = find(c).also { if (it.creater != c.need("no")) throw ApiError(ApiServer.ERR_AUTH, "only the creator may change a schedule") }

    private fun member(schedule: Schedule, no: String) =
        schedule.members.find { it.memberID == no && it.deleteMark == 0 } ?: throw ApiError(ApiServer.ERR_NOT_FOUND, "not a member of this schedule")

    private fun add(schedule: Schedule, no: String, name: String?): Member {
        if (schedule.members.any { it.memberID == no && it.deleteMark == 0 }) throw ApiError(ApiServer.ERR_EXISTS, "already a member")
        return Member(++ids, schedule.id, no, name ?: server.user(no)?.name ?: no, 0).also { schedule.members.add(it) }
    }

    /** The schedules user [no] created or is a member of. */
    private fun mine(no: String) = schedules.filter { s -> s.creater == no || s.members.any { it.memberID == no && it.deleteMark == 0 } }

    private fun touch(schedule: Schedule) {
        tick = maxOf(System.currentTimeMillis(), tick + 1)
        schedule.lastUpdateTick = tick
    }
}
