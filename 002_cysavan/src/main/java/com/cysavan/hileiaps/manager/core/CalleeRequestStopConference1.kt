package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse

import io.reactivex.Observable

/** 被呼方请求关闭会议 */
private val CalleeRequestStopConference1: () -> Observable<ApiResponse<Any>> = {
    // 关闭会议
    apiService.stopConference(MiriRenPS.conferenceId.toString(), MiriRenPS.currentNo)
}
