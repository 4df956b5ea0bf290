/*
 * Wraps each schedule endpoint of the shared API service in an Rx request whose result reaches the
 * caller through a success callback or an AppException failure callback. The disposable of every
 * request goes into one object-wide CompositeDisposable, so clear() cancels whatever is still in
 * flight from any caller. Creation names the creator explicitly and builds the member JSON itself,
 * while every other call works on a schedule id. Each method logs its key argument before sending.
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
import kotlin.jvm.JvmStatic

object MiriRenPSScheduleKit {
    /**
     * Holds the disposable of every request made through this object, whatever screen started it.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * CompositeDisposable.clear() disposes the current requests but leaves the container usable,
     * so calls made after clear() are still tracked and cancellable; cancelled requests deliver
     * neither callback.
     */
    fun clear() {
        compositeDisposable.clear()
    }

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
        success: (data: ScheduleCreateResponse?) -> Unit,
        failure: (t: AppException) -> Unit
    ) {
        // Builds a userID-to-name map from the callers. toMap keeps the last value for a repeated
        // key, so callers with userID "7" named "A" then "B" produce one entry, "7" to "B". The
        // JSON string is sent as a single argument.
        val memberString = GsonUtils.toJson(members.map { it.userID to it.name }.toMap())
        DebugUtils.logI("scheduleCreate memberString:$memberString")
        // The first lambda issues the call, the second receives the parsed response, the third
        // receives the AppException; the returned disposable is added to the shared container.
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
            // The response data is nullable and is handed over as-is, so the callback must handle
            // null.
            success(it)
        }, {
            failure(it)
        }).addTo(compositeDisposable)
    }

    /**
     * Success here takes no argument, so any response body is dropped; only the outcome reaches
     * the caller.
     */
    @JvmStatic
    fun scheduleStart(
        id: Int,
        success: () -> Unit,
        failure: (t: AppException) -> Unit
    ) {
        DebugUtils.logI("scheduleStart id:$id")
        requestObservable({
            // Calls after creation identify the acting user through MiriRenPS.currentNo rather than
            // a parameter, so that value must be set before these are used.
            apiService.scheduleStart(id, MiriRenPS.currentNo)
        }, {
            success()
        }, {
            failure(it)
        }).addTo(compositeDisposable)
    }

    @JvmStatic
    fun scheduleFinish(
        id: Int,
        success: () -> Unit,
        failure: (t: AppException) -> Unit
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

    @JvmStatic
    fun scheduleAccept(
        id: Int,
        success: () -> Unit,
        failure: (t: AppException) -> Unit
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
     * Unlike scheduleCreate, members arrives as a ready-made String and is passed through
     * unchanged, so its format is the caller's responsibility. The success data is a nullable
     * list.
     */
    @JvmStatic
    fun scheduleAddMembers(
        id: Int,
        members: String,
        success: (data: ArrayList<ScheduleAddMembersResponse>?) -> Unit,
        failure: (t: AppException) -> Unit
    ) {
        DebugUtils.logI("scheduleAccept id:$id")
        requestObservable({
            apiService.scheduleAddMembers(id, MiriRenPS.currentNo, members)
        }, {
            success(it)
        }, { failure(it) }).addTo(compositeDisposable)
    }

    @JvmStatic
    fun scheduleDecline(
        id: Int,
        success: () -> Unit,
        failure: (t: AppException) -> Unit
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
     * Changes the schedule's own fields only; members are managed through the add and delete
     * member calls.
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
        failure: (t: AppException) -> Unit
    ) {
        DebugUtils.logI("scheduleUpdate id:$id")
        requestObservable({
            // Here id follows the schedule fields instead of coming first. Several arguments are
            // Strings, so a swap in this positional list would still compile and send values to
            // the wrong fields.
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

    @JvmStatic
    fun scheduleDelete(
        id: Int,
        success: () -> Unit,
        failure: (t: AppException) -> Unit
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
     * Adds one member by ID and name as separate arguments, unlike scheduleAddMembers, which sends
     * a single string.
     */
    @JvmStatic
    fun scheduleAddMember(
        id: Int,
        memberID: String,
        memberName: String,
        success: () -> Unit,
        failure: (t: AppException) -> Unit
    ) {
        DebugUtils.logI("scheduleAddMember memberID:$memberID")
        requestObservable({
            apiService.scheduleAddMember(id, memberID, memberName,MiriRenPS.currentNo)
        }, {
           success()
        }, {
            failure(it)
        }).addTo(compositeDisposable)
    }

    /**
     * Removes one member identified by memberID only; no name is needed.
     */
    @JvmStatic
    fun scheduleDeleteMember(
        id: Int,
        memberID: String,
        success: () -> Unit,
        failure: (t: AppException) -> Unit
    ) {
        DebugUtils.logI("scheduleDeleteMember memberID:$memberID")
        requestObservable({
            apiService.scheduleDeleteMember(id, memberID, MiriRenPS.currentNo)
        }, {
            success()
        }, {
            failure(it)
        }).addTo(compositeDisposable)
    }

    /**
     * The only call besides creation and recent items that returns data, a nullable detail object.
     */
    @JvmStatic
    fun scheduleDetail(
        id: Int,
        success: (data: ScheduleDetailResponse?) -> Unit,
        failure: (t: AppException) -> Unit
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

    @JvmStatic
    fun scheduleRecentItems(
        count: Int = 0,
        success: (data: ApiPagerResponse<ArrayList<ScheduleItem>>?) -> Unit,
        failure: (t: AppException) -> Unit
    ) {
        DebugUtils.logI("scheduleRecentItems count:$count")
        requestObservable({
            apiService.scheduleRecentItems(MiriRenPS.currentNo,count)
        }, {
            success(it)
        }, {
            failure(it)
        }).addTo(compositeDisposable)
    }
}
