/*
 * Converts a conference detail response into a PSConferenceModel and passes it to success, or
 * passes null when there is no response. With isSelf the member list holds at most the first
 * member whose memberID equals the current user's number; otherwise it holds every member in
 * order.
 */
package com.cysavan.hileiaps.manager.base

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.data.PSConferenceModel
import com.cysavan.hileiaps.net.model.ConferenceRes
import com.cysavan.hileiaps.net.model.MemberRes

class ConferenceDetailHandler(private val success: (PSConferenceModel?) -> Unit, private val isSelf: Boolean) : (ConferenceRes?) -> Unit {
    override fun invoke(conferenceRes: ConferenceRes?) {
        val list = arrayListOf<MemberRes>()
        if (conferenceRes != null) {
            if (conferenceRes.members.isNotEmpty()) {
                for (item in conferenceRes.members) {
                    // The break stops at the first match, so duplicate entries for the same number
                    // yield one member; if none matches, the list stays empty.
                    if (isSelf && item.memberID == MiriRenPS.sdkConfig.currentInfo.no) {
                        list.add(item)
                        break
                    }
                    if (!isSelf) {
                        list.add(item)
                    }
                }
            }
            success.invoke(
                PSConferenceModel(
                    id = conferenceRes.id,
                    code = conferenceRes.code,
                    state = conferenceRes.state,
                    startTime = conferenceRes.startTime,
                    endTime = conferenceRes.endTime,
                    createTime = conferenceRes.createTime,
                    creater = conferenceRes.creater,
                    members = list
                )
            )
        } else {
            success.invoke(null)
        }
    }
}
