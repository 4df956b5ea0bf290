package com.cysavan.example

import com.cysavan.hiarlog.HiARLog
import com.cysavan.hileiaps.database.entity.MarkEntity
import com.cysavan.hileiaps.database.entity.RecordEntity
import com.cysavan.hileiaps.database.utils.RecordDataUtils
import com.cysavan.hileiaps.manager.HiLeiPSKit
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.MiriRenPSScheduleKit
import com.cysavan.hileiaps.manager.data.Caller
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.upload.RetrofitUploadRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import kotlinx.coroutines.runBlocking

/**
 * The host's jobs: each calls the SDK's public API the way a host app does and reports, on the
 * screen, what the SDK answers. [step] lets the run take a picture after each step; [wait] keeps
 * the main thread turning until the SDK has answered.
 */
class Jobs(private val activity: MainActivity, private val wait: (String, () -> Boolean) -> Unit, private val step: (String) -> Unit) {

    /** init (in ExampleApp) then start as user/password (or a token); true when started. */
    fun start(user: String, password: String, token: String = ""): Boolean {
        var result: Boolean? = null
        activity.start(user, password, token) { result = it }
        wait("start") { result != null }
        if (result == true) {
            wait("MainRunning") { HiLeiPSKit.getState() == PSState.MainRunning }
            activity.report("state ${HiLeiPSKit.getState()}")
        }
        step("start")
        return result!!
    }

    /** Calls [callee] with the SDK's screens; true once the SDK has started the call. */
    fun call(callee: Caller): Boolean {
        var result: Boolean? = null
        HiLeiPSKit.callCreate(listOf(callee), "", "", "", null, false, 1, { activity.report("calling ${callee.userID}"); result = true },
            { activity.report("call failed: ${it.message}"); result = false })
        wait("the call") { result != null }
        return result!!
    }

    /** Ends the running call as the host does, and waits for the SDK to be back at MainRunning. */
    fun endCall() {
        HiLeiPSKit.endCall { activity.report("end call: $it") }
        wait("the call to end") { HiLeiPSKit.getState() == PSState.MainRunning }
        activity.report("call ended, state ${HiLeiPSKit.getState()}")
        step("ended")
    }

    fun bindByToken(token: String) {
        var done = false
        MiriRenPS.instance.bindByToken(token, { activity.report("bound by token: ${it.no} ${it.name}"); done = true },
            { activity.report("bind by token failed: ${it.message}"); done = true })
        wait("bind by token") { done }
        step("token")
    }

    /** The host's event for the SDK's event log, which the SDK's init set up. */
    fun event(attributes: Map<String, Any?>) {
        HiARLog.instance.addEvent(attributes)
        activity.report("event added: $attributes")
    }

    fun configuration() {
        var done = false
        HiLeiPSKit.getConfigurationList().observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
            response.data?.forEach { activity.report("configuration ${it.name} = ${it.value}") }
            done = true
        }, { activity.report("configuration failed: $it"); done = true })
        wait("configuration list") { done }
        step("configuration")
    }

    fun conferenceDetail(conferenceId: String, isSelf: Boolean = false) {
        var done = false
        MiriRenPS.instance.getConferenceDetail(conferenceId, isSelf) { model ->
            activity.report(if (model == null) "conference $conferenceId: not found"
            else "conference ${model.id} code ${model.code} state ${model.state} by ${model.creater}: " +
                    model.members.joinToString { "${it.memberID}(${it.state})" })
            done = true
        }
        wait("conference detail") { done }
        step("detail")
    }

    /** Joins the meeting of [code]; true when the SDK has started joining it. */
    fun join(code: String): Boolean {
        var result: Boolean? = null
        HiLeiPSKit.joinConference(code, { activity.report("joining meeting $code: conference ${MiriRenPS.conferenceId}"); result = true },
            { activity.report("join failed: ${it.message}"); result = false })
        wait("join") { result != null }
        step("join")
        return result!!
    }

    fun switchServer(ip: String, port: String) {
        HiLeiPSKit.setServerAddress(ip, port, false, port)
        activity.report("server switched to $ip:$port")
        configuration()
    }

    fun lifecycle() {
        HiLeiPSKit.pause(); activity.report("paused: ${HiLeiPSKit.getState()}"); step("pause")
        HiLeiPSKit.resume(); activity.report("resumed: ${HiLeiPSKit.getState()}"); step("resume")
        HiLeiPSKit.stop(); activity.report("stopped: ${HiLeiPSKit.getState()}"); step("stop")
        HiLeiPSKit.unit(); activity.report("released"); step("release")
    }

    fun schedule(title: String, member: Caller) {
        var id = -1
        var done = false
        val fail: (Exception) -> Unit = { activity.report("schedule failed: ${it.message}"); done = true }
        val me = HiLeiPSKit.getSDKConfig().currentInfo
        MiriRenPSScheduleKit.scheduleCreate("0", title, "", "2026-12-16 10:00:00", 30, me.no, me.name, arrayListOf(), {
            id = it?.id?.toInt() ?: -1; activity.report("schedule created: $id"); done = true
        }, fail)
        wait("schedule create") { done }; step("schedule-create"); done = false
        MiriRenPSScheduleKit.scheduleAddMember(id, member.userID, member.name, { activity.report("member ${member.userID} added"); done = true }, fail)
        wait("schedule add member") { done }; done = false
        MiriRenPSScheduleKit.scheduleDetail(id, { d ->
            activity.report("schedule ${d?.schedule?.id} ${d?.schedule?.title}: members ${d?.members?.joinToString { it.memberID }}"); done = true
        }, fail)
        wait("schedule detail") { done }; step("schedule-detail"); done = false
        MiriRenPSScheduleKit.scheduleDeleteMember(id, member.userID, { activity.report("member ${member.userID} deleted"); done = true }, fail)
        wait("schedule delete member") { done }; done = false
        MiriRenPSScheduleKit.scheduleRecentItems(10, { activity.report("recent schedules: ${it?.items?.joinToString { s -> s.title }}"); done = true }, fail)
        wait("schedule recent items") { done }; step("schedule-recent"); done = false
        MiriRenPSScheduleKit.scheduleDelete(id, { activity.report("schedule $id deleted"); done = true }, fail)
        wait("schedule delete") { done }; step("schedule-delete")
    }

    /**
     * Saves [file] as a finished recording with a text mark per [marks] entry and uploads it, as the
     * record list's upload button does: the video in slices, then the marks as the target's tags.
     */
    fun upload(file: File, title: String, marks: List<String> = emptyList()): RecordEntity {
        val me = HiLeiPSKit.getSDKConfig().currentInfo
        val record = RecordEntity(title = title, category = "inspection", startTime = "2026-12-16 10:00:00",
            endTime = "2026-12-16 10:01:00", localVideoFilePath = file.absolutePath, creater = me.no,
            createrName = me.name, uploadStatus = 5)
        record.id = runBlocking { RecordDataUtils.createNewRecord(record) } ?: 0
        marks.forEachIndexed { i, mark ->
            runBlocking { RecordDataUtils.insertMark(MarkEntity(markedRecordId = record.id, type = "text", title = mark, creater = me.no, createrName = me.name, tick = i * 1000L)) }
        }
        activity.report("recording ${record.id} saved: ${file.name}, ${file.length()} bytes, marks $marks")
        RetrofitUploadRequest(activity, record).startUpload()
        step("upload-start")
        return record
    }
}
