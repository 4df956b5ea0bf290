/*
 * Builds a PSConferenceModel from a conference detail response and hands it to success, or hands
 * null when the response is null. With isSelf set, the member list keeps only the current user's
 * entry; otherwise it keeps every member.
 */
package com.cysavan.hileiaps.manager.base

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.data.PSConferenceModel
import com.cysavan.hileiaps.net.model.ConferenceRes
import com.cysavan.hileiaps.net.model.MemberRes

internal class ConferenceDetailSuccess(
    private val success: (PSConferenceModel?) -> Unit,
    private val isSelf: Boolean
) : (ConferenceRes?) -> Unit {

    override fun invoke(data: ConferenceRes?) {
        val memberList = mutableListOf<MemberRes>()
        data?.let {
            // Null or empty members still produce a model, with an empty memberList rather than
            // null.
            if (!data.members.isNullOrEmpty()) {
                for (member: MemberRes in data.members) {
                    // With isSelf, the loop stops at the first member whose memberID equals
                    // currentInfo.no, so memberList holds at most one entry, or none if nothing
                    // matches. Example: members A, B, C with current no B gives [B].
                    if (isSelf && MiriRenPS.getSDKConfig().currentInfo.no == member.memberID) {
                        memberList.add(member)
                        break
                    } else if (!isSelf) {
                        memberList.add(member)

                    }
                }
            }
            success.invoke(
                PSConferenceModel(
                    id = data.id,
                    code = data.code,
                    state = data.state,
                    startTime = data.startTime,
                    endTime = data.endTime,
                    createTime = data.createTime,
                    creator = data.creater,
                    memberList = memberList
                )
            )
        } ?: kotlin.run {
            success.invoke(null)
        }
    }

}
