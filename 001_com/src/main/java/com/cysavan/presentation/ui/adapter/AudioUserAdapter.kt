/*
 * Drives a RecyclerView of participant avatar tiles from two lists kept in the same order: channel
 * user states and their matching MemberRes records. Callers add, update or remove entries by user
 * ID. Each change edits both lists at the same index, then makes the matching notify call so the
 * affected rows re-bind. Binding looks up the avatar in MiriRenPS.conferenceConfig by user ID, and
 * a Bundle payload refreshes only the volume.
 */
package com.cysavan.presentation.ui.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ChannelUserData
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ChannelUserStateInfo
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.model.AvatarEntity
import com.cysavan.hileiaps.net.model.MemberRes
import java.util.concurrent.CopyOnWriteArrayList

class AudioUserAdapter : RecyclerView.Adapter<AudioViewHolder>() {

    /**
     * Sets the row order; position i here must match position i in mAudioPSCallList, because
     * binding reads both lists by the same index.
     */
    val mAudioUserList = CopyOnWriteArrayList<ChannelUserStateInfo>()
    /**
     * Every add, replace and removeAt on mAudioUserList is repeated here at the same index.
     */
    val mAudioPSCallList = CopyOnWriteArrayList<MemberRes>()

    init {
        // Stable IDs come from getItemId, which returns the position, so a row's ID changes when
        // an earlier row is removed.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AudioViewHolder =
        AudioViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_avatar_view, parent, false)
        )

    override fun onBindViewHolder(holder: AudioViewHolder, position: Int) {
        val user = mAudioUserList[position]
        val baoUser = mAudioPSCallList[position]
        // The avatar is looked up at bind time, not stored, and is null when no entry matches the
        // user ID.
        val currentAvatar = MiriRenPS.conferenceConfig.mTotalAvatarList.find {
            it.leiaID == user.userID
        }
        holder.bindView(user, baoUser, currentAvatar)
    }

    override fun onBindViewHolder(holder: AudioViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list means a full bind; a Bundle payload carries only the volume under
        // the "volumeProgress" key, and any other payload type is ignored.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else if (payloads[0] is Bundle) {
            val bundle = payloads[0] as Bundle
            val info = mAudioUserList[position]
            holder.updateView(info, bundle["volumeProgress"] as Int)
        }
    }

    override fun getItemCount(): Int = mAudioUserList.size

    override fun getItemId(position: Int): Long = position.toLong()

    fun addAllAvatar(userData: ChannelUserData, callee: List<MemberRes>) {
        // Mismatched counts cancel the whole batch; for example, three channel users with two
        // members adds nothing.
        if (userData.channelUserArrayList.size != callee.size) {
            return
        }
        // Each channel user is paired with the member whose leiaID equals its userID, and
        // addAvatar then filters out users already listed.
        for (entity in userData.channelUserArrayList) {
            for (member in callee) {
                if (entity.userID == member.leiaID) {
                    addAvatar(entity, member)
                }
            }
        }
    }

    fun addAvatar(userStateInfo: ChannelUserStateInfo, caller: MemberRes) {
        val existsUser = mAudioUserList.find {
            it.userID == userStateInfo.userID
        }
        if (existsUser != null) {
            return
        }
        // Only users with sessionState 4 and an open camera or microphone are listed.
        if (userStateInfo.sessionState == 4) {
            // 只会加入推流的成员
            if (userStateInfo.isVideoOpen || userStateInfo.isMicOpen) {
                mAudioUserList.add(userStateInfo)
                mAudioPSCallList.add(caller)
                // The item was appended, so its position is the new last index.
                notifyItemInserted(mAudioUserList.size - 1)
            }
        }
    }

    fun updateAvatar(avatarEntity: AvatarEntity) {
        val updateIndex = mAudioUserList.indexOfFirst {
            it.userID == avatarEntity.leiaID
        }
        if (updateIndex == -1) {
            return
        }
        // Re-binding runs the avatar lookup in onBindViewHolder again, so the new avatar appears.
        notifyItemChanged(updateIndex)
    }

    fun updateAvatar(userStateInfo: ChannelUserStateInfo, caller: MemberRes) {
        val updateIndex = mAudioUserList.indexOfFirst {
            it.userID == userStateInfo.userID
        }
        // An unlisted user is appended under the same rule as addAvatar.
        if (updateIndex == -1) {
            if (userStateInfo.sessionState == 4) {
                // 只会加入推流的成员
                if (userStateInfo.isVideoOpen || userStateInfo.isMicOpen) {
                    XLog.i(TAG, "updateAvatar ADD")
                    mAudioUserList.add(userStateInfo)
                    mAudioPSCallList.add(caller)
                    notifyItemInserted(mAudioUserList.size - 1)
                }
            }
        } else {
            if (userStateInfo.sessionState != 4) {
                XLog.i(TAG, "updateAvatar REMOVE")
                mAudioUserList.removeAt(updateIndex)
                mAudioPSCallList.removeAt(updateIndex)
                notifyItemRemoved(updateIndex)
                return
            }
            // In state 4 with camera or mic on, both entries are replaced in place; with both off,
            // control reaches the removal below, so a user at index 2 who turns both off is
            // removed and the later rows move up by one.
            if (userStateInfo.isVideoOpen || userStateInfo.isMicOpen) {
                XLog.i(TAG, "updateAvatar UPDATE")
                mAudioUserList[updateIndex] = userStateInfo
                mAudioPSCallList[updateIndex] = caller
                notifyItemChanged(updateIndex)
                return
            }
            XLog.i(TAG, "updateAvatar REMOVE")
            mAudioUserList.removeAt(updateIndex)
            mAudioPSCallList.removeAt(updateIndex)
            notifyItemRemoved(updateIndex)
        }
    }

    fun removeAvatar(userStateInfo: ChannelUserStateInfo) {
        // Matching uses userID only; an unknown user leaves the lists unchanged.
        val removeIndex = mAudioUserList.indexOfFirst {
            it.userID == userStateInfo.userID
        }
        if (removeIndex == -1) {
            return
        }
        XLog.i(TAG, "removeAvatar REMOVE")
        mAudioUserList.removeAt(removeIndex)
        mAudioPSCallList.removeAt(removeIndex)
        notifyItemRemoved(removeIndex)
    }

    fun removeAllAvatar() {
        XLog.i(TAG, "removeAll: ")
        mAudioUserList.clear()
        mAudioPSCallList.clear()
        // Both lists were cleared at once, so a whole-list notification is used instead of
        // per-item ones.
        notifyDataSetChanged()
    }

    companion object {
        private const val TAG = "AudioUserAdapter"
    }


}
