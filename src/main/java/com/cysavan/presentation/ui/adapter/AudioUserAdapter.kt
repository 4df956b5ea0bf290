/*
 * Shows the call participants whose sessionState is 4 and who have video or mic open as avatar
 * tiles in a RecyclerView. Two parallel lists hold each row's channel state and member record at
 * the same index, and every add, update and remove keeps them in step before notifying the
 * adapter. Binding pairs those two entries with an avatar looked up in MiriRenPS.conferenceConfig
 * by userID. A Bundle payload takes a lighter path that only refreshes the media icon with a
 * volume value.
 */
package com.cysavan.presentation.ui.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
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

    companion object{
        private const val TAG = "AudioUserAdapter"
    }

    /**
     * Index i here and index i in mAudioPSCallList describe the same participant, so every add,
     * set and remove below touches both lists at the same position, and onBindViewHolder reads
     * both by position.
     */
    val mAudioUserList : CopyOnWriteArrayList<ChannelUserStateInfo> = CopyOnWriteArrayList()
    val mAudioPSCallList : CopyOnWriteArrayList<MemberRes> = CopyOnWriteArrayList()

    init {
        // Stable ids come from getItemId, which hashes userID, so a row keeps the same id while
        // other rows are inserted or removed around it.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AudioViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(
            R.layout.item_avatar_view, parent, false
        )
        return AudioViewHolder(view)
    }

    override fun onBindViewHolder(holder: AudioViewHolder, position: Int) {
        val user: ChannelUserStateInfo = mAudioUserList[position]
        val baoUser: MemberRes = mAudioPSCallList[position]
        // The avatar is looked up on every bind rather than stored in the adapter, which is why
        // updateAvatar(AvatarEntity) only has to trigger a rebind. The result is null when no
        // entry has this userID, and bindView handles that case.
        val currentAvatar = MiriRenPS.conferenceConfig.mTotalAvatarList.firstOrNull { it.leiaID == user.userID }
        holder.bindView(user, baoUser, currentAvatar)
    }

    /**
     * An empty payload list falls back to the full bind. A Bundle as the first payload only
     * redraws the media icon with its "volumeProgress" Int. Any other payload type binds nothing.
     */
    override fun onBindViewHolder(holder: AudioViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else if (payloads[0] is Bundle) {
            val bundle = payloads[0] as Bundle
            val user: ChannelUserStateInfo = mAudioUserList[position]
            holder.updateView(user, bundle.get("volumeProgress") as Int)
        }
    }

    override fun getItemCount(): Int {
        return mAudioUserList.size
    }

    override fun getItemId(position: Int): Long {
        return mAudioUserList[position].userID.hashCode().toLong()
    }

    /**
     * Nothing is added unless both inputs have the same size. Each channel user is paired with
     * every callee whose leiaID equals its userID. For example, with 3 users, 3 callees and only 2
     * matching ids, at most 2 rows are added, since addAvatar still skips duplicates and users who
     * do not meet the session and media condition.
     */
    fun addAllAvatar(userData: ChannelUserData, callee: List<MemberRes>){
        if(userData.channelUserArrayList.size == callee.size){
            for(channelUserState in userData.channelUserArrayList) {
                for(memberRes in callee){
                    if(channelUserState.userID == memberRes.leiaID){
                        addAvatar(channelUserState, memberRes)
                    }
                }
            }
        }
    }

    fun addAvatar(userStateInfo: ChannelUserStateInfo, caller: MemberRes) {
        // Returning early for a known userID keeps one row per user. Use updateAvatar to change an
        // existing row.
        val user = mAudioUserList.firstOrNull { it.userID == userStateInfo.userID }
        user?.let {
            return
        }

        // A row appears only when sessionState is 4 and video or mic is open. updateAvatar applies
        // the same condition.
        if (userStateInfo.sessionState == 4
            && (userStateInfo.isVideoOpen || userStateInfo.isMicOpen)) {
            mAudioUserList.add(userStateInfo)
            mAudioPSCallList.add(caller)
            // The row is appended, so its position is the new last index.
            notifyItemInserted(mAudioUserList.size - 1)
        }
    }

    /**
     * Only triggers a rebind. The new avatar is read from MiriRenPS.conferenceConfig during
     * onBindViewHolder.
     */
    fun updateAvatar(avatarEntity: AvatarEntity) {
        val position = mAudioUserList.indexOfFirst { it.userID == avatarEntity.leiaID  }

        if (position != -1) {
            notifyItemChanged(position)
        }
    }

    /**
     * Works as an upsert. An existing row that still meets the condition is replaced in place and
     * rebound. An existing row that no longer meets it is removed from both lists. A missing user
     * who meets it is appended, and a missing user who does not is ignored.
     */
    fun updateAvatar(userStateInfo: ChannelUserStateInfo, caller: MemberRes) {
        val position = mAudioUserList.indexOfFirst { it.userID == userStateInfo.userID }

        if (position != -1) {
            if ((userStateInfo.sessionState == 4)
                && (userStateInfo.isVideoOpen || userStateInfo.isMicOpen)) {
                XLog.i(TAG, "updateAvatar UPDATE")
                mAudioUserList[position] = userStateInfo
                mAudioPSCallList[position] = caller
                notifyItemChanged(position)
            } else {
                XLog.i(TAG, "updateAvatar REMOVE")
                mAudioUserList.removeAt(position)
                mAudioPSCallList.removeAt(position)
                notifyItemRemoved(position)
            }
        } else {
            if ((userStateInfo.sessionState == 4)
                && (userStateInfo.isVideoOpen || userStateInfo.isMicOpen)) {
                XLog.i(TAG, "updateAvatar ADD")
                mAudioUserList.add(userStateInfo)
                mAudioPSCallList.add(caller)
                notifyItemInserted(mAudioUserList.size - 1)
            }
        }
    }

    /**
     * Removes by userID whatever the session or media state is, and does nothing when the user has
     * no row.
     */
    fun removeAvatar(userStateInfo: ChannelUserStateInfo){
        val position = mAudioUserList.indexOfFirst { it.userID == userStateInfo.userID }
        if(position != -1) {
            XLog.i(TAG, "removeAvatar REMOVE")
            mAudioUserList.removeAt(position)
            mAudioPSCallList.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * Both lists are cleared.
     */
    fun removeAllAvatar(){
        XLog.i(TAG, "removeAll: ")
        mAudioUserList.clear()
        mAudioPSCallList.clear()
        notifyDataSetChanged()
    }
}
