/*
 * Declares the Retrofit calls for schedules: creating, updating, deleting, starting and finishing
 * one, adding or removing members and materials, accepting or declining one, and reading a
 * schedule's detail, the most recent items and the largest tick. Every method is a POST whose
 * arguments all go in the URL query string, with an empty body. Each result comes back as an
 * RxJava Observable of the ApiResponse envelope. For methods typed ApiResponse<Any> the payload is
 * untyped, so their callers can rely only on the envelope.
 */
package com.cysavan.hileiaps.net

import com.cysavan.hileiaps.net.model.ApiPagerResponse
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.LargestTickResponse
import com.cysavan.hileiaps.net.model.ScheduleAddMembersResponse
import com.cysavan.hileiaps.net.model.ScheduleAddResponse
import com.cysavan.hileiaps.net.model.ScheduleCreateResponse
import com.cysavan.hileiaps.net.model.ScheduleDetailResponse
import com.cysavan.hileiaps.net.model.ScheduleItem

import io.reactivex.Observable

import java.util.ArrayList

import retrofit2.http.POST
import retrofit2.http.Query

interface ScheduleApi {

	/**
	 * 创建schedule
	 */
	@POST("/sdk.leia.ps.schedule.create.do")
	fun scheduleCreate(
		@Query("type") type: String,
		@Query("title") title: String,
		@Query("description") description: String,
		@Query("startTime") startTime: String,
		@Query("scheduledTime") scheduledTime: Int,
		@Query("creater") creater: String,
		@Query("createrName") createrName: String,
		@Query("members") members: String
	): Observable<ApiResponse<ScheduleCreateResponse>>

	/**
	 * 更新schedule
	 */
	@POST("/sdk.leia.ps.schedule.update.do")
	fun scheduleUpdate(
		@Query("type") type: String,
		@Query("title") title: String,
		@Query("description") description: String,
		@Query("startTime") startTime: String,
		@Query("scheduledTime") scheduledTime: Int,
		@Query("id") id: Int,
		@Query("no") no: String
	): Observable<ApiResponse<Any>> // 不需要返回

	/**
	 * 删除schedule
	 */
	@POST("/sdk.leia.ps.schedule.delete.do")
	fun scheduleDelete(
		@Query("id") id: Int,
		@Query("no") no: String
	): Observable<ApiResponse<Any>> // 不需要返回

	/**
	 * 添加参会人
	 */
	@POST("/sdk.leia.ps.schedule.member.add.do")
	fun scheduleAddMember(
		@Query("id") id: Int,
		@Query("no") no: String,
		@Query("memberID") memberID: String,
		@Query("memberName") memberName: String
	): Observable<ApiResponse<ScheduleAddResponse>>

	/**
	 * 删除参会人
	 */
	@POST("/sdk.leia.ps.schedule.member.delete.do")
	fun scheduleDeleteMember(
		@Query("id") id: Int,
		@Query("no") no: String,
		@Query("memberID") memberID: String
	): Observable<ApiResponse<Any>> // 不需要返回

	/**
	 * 接受schedule申请，不需要返回
	 */
	@POST("/sdk.leia.ps.schedule.accept.do")
	fun scheduleAccept(
		@Query("id") id: Int,
		@Query("no") no: String
	): Observable<ApiResponse<Any>> // 不需要返回

	/**
	 * 拒绝schedule申请
	 */
	@POST("/sdk.leia.ps.schedule.decline.do")
	fun scheduleDecline(
		@Query("id") id: Int,
		@Query("no") no: String
	): Observable<ApiResponse<Any>> // 不需要返回

	/**
	 * 添加资料
	 */
	@POST("/sdk.leia.ps.schedule.material.add.do")
	fun scheduleAddMaterial(
		@Query("id") id: Int,
		@Query("no") no: String,
		@Query("storageType") storageType: String,
		@Query("title") title: String,
		@Query("data") data: String
	): Observable<ApiResponse<ScheduleAddResponse>>

	/**
	 * 删除资料
	 */
	@POST("/sdk.leia.ps.schedule.material.delete.do")
	fun scheduleDeleteMaterial(
		@Query("id") id: Int,
		@Query("no") no: String
	): Observable<ApiResponse<Any>> // 不需要返回

	/**
	 * 批量添加参会人, 返回添加的人的id列表
	 */
	@POST("/sdk.leia.ps.schedule.members.add.do")
	fun scheduleAddMembers(
		@Query("id") id: Int,
		@Query("no") no: String,
		@Query("members") members: String
	): Observable<ApiResponse<ArrayList<ScheduleAddMembersResponse>>>

	/**
	 * 获取单个schedule的详细信息
	 */
	@POST("/sdk.leia.ps.schedule.detail.get.do")
	fun scheduleDetail(
		@Query("id") id: Int,
		@Query("no") no: String
	): Observable<ApiResponse<ScheduleDetailResponse>>

	/**
	 * 获取最近x次的schedule items；返回的schedule items不包含material、shareman、member信息
	 */
	@POST("/sdk.leia.ps.schedule.recent.items.do")
	fun scheduleRecentItems(
		@Query("no") no: String,
		@Query("count") count: Int
	): Observable<ApiResponse<ApiPagerResponse<ArrayList<ScheduleItem>>>>

	/**
	 * 更新events请求
	 */
	@POST("/sdk.leia.ps.schedule.largest.tick.do")
	fun scheduleLargestTick(
		@Query("no") no: String
	): Observable<ApiResponse<LargestTickResponse>>

	/**
	 * 结束schedule
	 */
	@POST("/sdk.leia.ps.schedule.finish.do")
	fun scheduleFinish(
		@Query("id") id: Int,
		@Query("no") no: String
	): Observable<ApiResponse<Any>> // 不需要返回

	/**
	 * 开始schedule
	 */
	@POST("/sdk.leia.ps.schedule.start.do")
	fun scheduleStart(
		@Query("id") id: Int,
		@Query("no") no: String
	): Observable<ApiResponse<Any>> // 不需要返回
}
