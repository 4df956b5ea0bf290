/*
 * Wraps the schedule endpoints of apiService as callback-style calls: each method logs its key
 * input, passes a request lambda to requestObservable with success and failure handlers, and
 * registers the result in one shared CompositeDisposable. Apart from creation, every request
 * identifies the acting user with MiriRenPS.currentNo rather than a parameter. Calls are
 * independent and need no order, but clear() disposes every subscription registered so far. After
 * that, pending callbacks may no longer be delivered.
 */
package com.cysavan.hileiaps.manager

import com.cysavan.hileiaps.manager.data.Caller
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiPagerResponse
import com.cysavan.hileiaps.net.model.ScheduleAddMembersResponse
import com.cysavan.hileiaps.net.model.ScheduleCreateResponse
import com.cysavan.hileiaps.net.model.ScheduleDetailResponse
import com.cysavan.hileiaps.net.model.ScheduleItem
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.hileiaps.utils.addTo
import com.cysavan.hileiaps.utils.requestObservable
import com.cysavan.publiclib.utils.GsonUtils
import io.reactivex.disposables.CompositeDisposable

object MiriRenPSScheduleKit {
    /**
     * Shared by every method of this singleton, so it lives as long as the process and is emptied
     * only by clear().
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * 日程创建接口
     */
    @JvmStatic
    fun scheduleCreate(
        type: String,
        title: String,
        description: String,
        startTime: String,
        scheduledTime: Int,
        creater: String,
        createrName: String,
        members: ArrayList<Caller>,
        success: (ScheduleCreateResponse?) -> Unit,
        failure: (AppException) -> Unit
    ) {
        // Members become a map from userID to name before serialising, so two Callers with the
        // same userID collapse into one entry. For example, ("7","A") then ("7","B") yields only 7
        // mapped to B.
        val memberString = GsonUtils.toJson(members.associate { it.userID to it.name })
        DebugUtils.logI("scheduleCreate memberString:$memberString")
        // Creation is the only call that names the acting user through creater rather than
        // MiriRenPS.currentNo.
        requestObservable({
            apiService.scheduleCreate(
                type,
                title,
                description,
                startTime,
                scheduledTime,
                creater,
                createrName,
                memberString
            )
        }, {
            // The response is nullable and is forwarded unchanged; callers must handle null
            // themselves.
            success(it)
        }, {
            failure(it)
        }).addTo(compositeDisposable)
    }
    /**
     * 开始日程接口
     */
    @JvmStatic
    fun scheduleStart(
        id: Int,
        success: () -> Unit,
        failure: (AppException) -> Unit
    ) {
        DebugUtils.logI("scheduleStart id:$id")
        requestObservable({
            // currentNo is read inside the request lambda, so it takes whatever value MiriRenPS
            // holds when requestObservable evaluates the lambda.
            apiService.scheduleStart(id, MiriRenPS.currentNo)
        }, {
            // The server's reply is dropped here; success only signals that the request completed
            // without an AppException.
            success()
        }, {
            failure(it)
        }).addTo(compositeDisposable)
    }

    /**
     * 结束日程接口
     */
    @JvmStatic
    fun scheduleFinish(
        id: Int,
        success: () -> Unit,
        failure: (AppException) -> Unit
    ) {
        DebugUtils.logI("scheduleFinish id:$id")
        requestObservable({
            apiService.scheduleFinish(id, MiriRenPS.currentNo)
        }, {
            success()
        }, {
            failure(it)
        }).addTo(compositeDisposable)
    }

    /**
     * 接受日程接口
     */
    @JvmStatic
    fun scheduleAccept(
        id: Int,
        success: () -> Unit,
        failure: (AppException) -> Unit
    ) {
        DebugUtils.logI("scheduleAccept id:$id")
        requestObservable({
            apiService.scheduleAccept(id, MiriRenPS.currentNo)
        }, {
            success()
        }, {
            failure(it)
        }).addTo(compositeDisposable)
    }
    /**
     * 日程邀请接口
     */
    @JvmStatic
    fun scheduleAddMembers(
        id: Int,
        members: String,
        success: (ArrayList<ScheduleAddMembersResponse>?) -> Unit,
        failure: (AppException) -> Unit
    ) {
        DebugUtils.logI("scheduleAccept id:$id")
        requestObservable({
            // Unlike scheduleCreate, members arrives as a ready-made String and is sent as is, so
            // the caller owns its format.
            apiService.scheduleAddMembers(id, MiriRenPS.currentNo,members)
        }, {
            success(it)
        }, {
            failure(it)
        }).addTo(compositeDisposable)
    }
    /**
     * 拒绝日程接口
     */
    @JvmStatic
    fun scheduleDecline(
        id: Int,
        success: () -> Unit,
        failure: (AppException) -> Unit
    ) {
        DebugUtils.logI("scheduleDecline id:$id")
        requestObservable({
            apiService.scheduleDecline(id, MiriRenPS.currentNo)
        }, {
            success()
        }, {
            failure(it)
        }).addTo(compositeDisposable)
    }

    /**
     * 修改日程信息接口
     */
    @JvmStatic
    fun scheduleUpdate(
        id: Int,
        type: String,
        title: String,
        description: String,
        startTime: String,
        scheduledTime: Int,
        success: () -> Unit,
        failure: (AppException) -> Unit
    ) {
        DebugUtils.logI("scheduleUpdate id:$id")
        requestObservable({
            // The argument order differs from the other calls: content fields come first, then id
            // and currentNo. Reordering these to match the other methods would silently send
            // values in the wrong positions.
            apiService.scheduleUpdate(
                type,
                title,
                description,
                startTime,
                scheduledTime,
                id,
                MiriRenPS.currentNo
            )
        }, {
            success()
        }, {
            failure(it)
        }).addTo(compositeDisposable)
    }

    /**
     * 删除日程
     */
    @JvmStatic
    fun scheduleDelete(
        id: Int,
        success: () -> Unit,
        failure: (AppException) -> Unit
    ) {
        DebugUtils.logI("scheduleDelete id:$id")
        requestObservable({
            apiService.scheduleDelete(id, MiriRenPS.currentNo)
        }, {
            success()
        }, {
            failure(it)
        }).addTo(compositeDisposable)
    }

    /**
     * 添加日程成员
     */
    @JvmStatic
    fun scheduleAddMember(
        id: Int,
        memberID: String,
        memberName: String,
        success: () -> Unit,
        failure: (AppException) -> Unit
    ) {
        DebugUtils.logI("scheduleAddMember memberID:$memberID")
        requestObservable({
            // Adds a single member by ID and name. scheduleAddMembers takes a pre-built string and
            // returns a response list, while this one reports only completion.
            apiService.scheduleAddMember(id, MiriRenPS.currentNo, memberID, memberName)
        }, {
            success()
        }, {
            failure(it)
        }).addTo(compositeDisposable)
    }

    /**
     * 删除日程成员
     */
    @JvmStatic
    fun scheduleDeleteMember(
        id: Int,
        memberID: String,
        success: () -> Unit,
        failure: (AppException) -> Unit
    ) {
        DebugUtils.logI("scheduleDeleteMember memberID:$memberID")
        requestObservable({
            // Only memberID identifies who to remove; no name is sent.
            apiService.scheduleDeleteMember(id, MiriRenPS.currentNo, memberID)
        }, {
            success()
        }, {
            failure(it)
        }).addTo(compositeDisposable)
    }

    /**
     * 日程详情接口
     */
    @JvmStatic
    fun scheduleDetail(
        id: Int,
        success: (ScheduleDetailResponse?) -> Unit,
        failure: (AppException) -> Unit
    ) {
        DebugUtils.logI("scheduleDetail id:$id")
        requestObservable({
            apiService.scheduleDetail(id, MiriRenPS.currentNo)
        }, {
            success(it)
        }, {
            failure(it)
        }).addTo(compositeDisposable)
    }

    /**
     * 最近日程接口
     */
    @JvmStatic
    fun scheduleRecentItems(
        count: Int = 0,
        success: (ApiPagerResponse<ArrayList<ScheduleItem>>?) -> Unit,
        failure: (AppException) -> Unit
    ) {
        // count defaults to 0, but without @JvmOverloads, Java callers must still pass it. Kotlin
        // callers who skip it must name success and failure, since success is not the last
        // parameter.
        DebugUtils.logI("scheduleRecentItems count:$count")
        requestObservable({
            apiService.scheduleRecentItems(MiriRenPS.currentNo,count)
        }, {
            success(it)
        }, {
            failure(it)
        }).addTo(compositeDisposable)
    }



    fun clear() {
        compositeDisposable.clear()
    }

}
