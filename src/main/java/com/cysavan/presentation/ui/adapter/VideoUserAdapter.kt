/*
 * Renders in-call participants as avatar tiles showing a name, a media icon and, for mic-only
 * users, a volume level. Two CopyOnWriteArrayLists are kept in step index by index: channel state
 * entries and member records. addAvatar, updateAvatar, removeAvatar and removeAllAvatar change
 * both lists together and send the matching notify call. A full bind looks up the user's avatar in
 * MiriRenPS.conferenceConfig and picks an image URL, a coloured text seed or a plain name seed. A
 * Bundle payload refreshes only the media icon.
 */
package com.cysavan.presentation.ui.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ChannelUserData
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ChannelUserStateInfo
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.model.AvatarEntity
import com.cysavan.hileiaps.net.model.MemberRes
import com.cysavan.hileiaps.utils.ExtUtils
import com.cysavan.publiclib.utils.StringUtils
import com.cysavan.presentation.utils.ColorUtils
import com.cysavan.publiclib.glidemodule.GlideUtil
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.widget.NiceImageView
import java.util.concurrent.CopyOnWriteArrayList

class VideoUserAdapter(private val context: Context) :
        RecyclerView.Adapter<VideoUserAdapter.ViewHolder>() {

    companion object {
        private const val TAG = "VideoUserAdapter"
    }


    /**
     * Holds no cached views; each setter looks its view up by id on every call.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setMediaImage(enableCamera: Boolean, enableMic: Boolean) {
            // Video takes precedence over mic. With neither open, the image is cleared.
            if (enableCamera) {
                itemView.findViewById<ImageView>(R.id.img_media).setImageResource(R.drawable.icon_video)
            } else if (enableMic) {
                itemView.findViewById<ImageView>(R.id.img_media)
                        .setImageResource(R.drawable.icon_voice)
            } else {
                itemView.findViewById<ImageView>(R.id.img_media).setImageDrawable(null)
            }
        }

        fun setName(name: String) {
            XLog.i(TAG, "setName %s", name)
            itemView.findViewById<TextView>(R.id.txt_name).text = name
        }
    }

    /**
     * Binding reads mVideoPSList at the same position as mVideoUserList, so both lists must hold
     * the same user at the same index. They are public vars, so any outside writer must keep that
     * pairing.
     */
    var mVideoUserList = CopyOnWriteArrayList<ChannelUserStateInfo>()
    var mVideoPSList = CopyOnWriteArrayList<MemberRes>()

    init {
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_incall_avatar_active,
                parent,
                false
        )

        return ViewHolder(view)
    }

    /**
     * An empty payload list falls back to the full bind. Otherwise only a Bundle first payload is
     * handled, and any other payload type leaves the row unchanged.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            this.onBindViewHolder(holder, position)
        } else {
            if (payloads[0] is Bundle) {
                val bundle = payloads[0] as Bundle
                val info: ChannelUserStateInfo = mVideoUserList[position]
                // The Bundle must carry an Int under volumeProgress; a missing key yields null,
                // and the cast to Int then throws.
                val volume: Int = bundle.get("volumeProgress") as Int
                updateView(holder, info, volume)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val user = mVideoUserList[position]
        val baoUser = mVideoPSList[position]
        val currentAvatar =
                MiriRenPS.conferenceConfig.mTotalAvatarList.find { it.leiaID == user.userID }
        updateUserInfo(holder, user, baoUser, currentAvatar)
    }

    private fun updateView(
            holder: ViewHolder,
            channelUserStateInfo: ChannelUserStateInfo,
            volumeCount: Int
    ) {
        // Unlike setMediaImage, having neither flag set leaves the current icon in place here.
        if (channelUserStateInfo.isVideoOpen) {
            holder.itemView.findViewById<ImageView>(R.id.img_media).setImageDrawable(
                    ContextCompat.getDrawable(LeiaBoxUtils.getContext(), R.drawable.icon_video)
            )
        } else if (channelUserStateInfo.isMicOpen) {
            // icon_voice is cast to LayerDrawable, so that resource must be a layer-list or the
            // cast throws.
            val layerList = ContextCompat.getDrawable(
                    LeiaBoxUtils.getContext(),
                    R.drawable.icon_voice
            ) as LayerDrawable
            // After the drawable is set, the volume is scaled by 100 and capped: 37 gives level
            // 3700, and 150 would give 15000, which is clamped to 10000.
            holder.itemView.findViewById<ImageView>(R.id.img_media).setImageDrawable(layerList)
            // Drawable levels range up to 10000
            holder.itemView.findViewById<ImageView>(R.id.img_media).drawable.level =
                    if (volumeCount * 100 > 10000) 10000 else (volumeCount * 100)
        }
    }

    private fun updateUserInfo(
            holder: ViewHolder,
            channelUserStateInfo: ChannelUserStateInfo,
            caller: MemberRes,
            avatarEntity: AvatarEntity?
    ) {
        holder.setMediaImage(channelUserStateInfo.isVideoOpen, channelUserStateInfo.isMicOpen)
        // name is used unless ExtUtils.isNullString rejects it, in which case memberName is used.
        val userNickName = if (ExtUtils.isNullString(caller.name)) {
            caller.memberName
        } else {
            caller.name
        }
        // The local user is labelled with the user_name_me string instead, but the seed branches
        // below still use userNickName.
        val nickName =
                if (channelUserStateInfo.isSelf) context.getString(R.string.user_name_me) else userNickName
        holder.setName(nickName)

        // An avatar string that is a URL loads as an image, and a non-URL avatar string becomes
        // the text seed, tinted with bgColor when one is present. With no avatar string but a
        // bgColor, the nickname is seeded with that colour; otherwise the nickname is seeded
        // alone.
        when {
            avatarEntity != null && !ExtUtils.isNullString(avatarEntity.avatar) -> {
                if (StringUtils.isUrl(avatarEntity.avatar)) {
                    GlideUtil.loadAvatar(
                            HiGlideApp.with(holder.itemView),
                            holder.itemView.findViewById(R.id.img_avatar_active),
                            avatarEntity.avatar,
                            R.drawable.default_portrait
                    )
                } else if (!ExtUtils.isNullString(avatarEntity.bgColor)) {
                    kotlin.runCatching {
                        // If bgColor cannot be converted or parsed, runCatching falls back to the
                        // same seed without a colour.
                        holder.itemView.findViewById<NiceImageView>(R.id.img_avatar_active).setTextSeed(avatarEntity.avatar, Color.parseColor(ColorUtils.getARGBColor(avatarEntity.bgColor)))
                    }.onFailure { holder.itemView.findViewById<NiceImageView>(R.id.img_avatar_active).setTextSeed(avatarEntity.avatar) }
                } else {
                    holder.itemView.findViewById<NiceImageView>(R.id.img_avatar_active).setTextSeed(avatarEntity.avatar)
                }

            }
            avatarEntity != null && !ExtUtils.isNullString(avatarEntity.bgColor) -> {
                kotlin.runCatching {
                    holder.itemView.findViewById<NiceImageView>(R.id.img_avatar_active).setTextSeed(userNickName, Color.parseColor(ColorUtils.getARGBColor(avatarEntity.bgColor)))
                }.onFailure { holder.itemView.findViewById<NiceImageView>(R.id.img_avatar_active).setTextSeed(userNickName) }

            }
            else -> {
                holder.itemView.findViewById<NiceImageView>(R.id.img_avatar_active).setTextSeed(userNickName)
            }
        }

    }

    override fun getItemCount(): Int = mVideoUserList.size

    /**
     * The id follows the user rather than the row, so a user keeps its id when rows shift after an
     * insert or removal.
     */
    override fun getItemId(position: Int): Long = mVideoUserList[position].userID.hashCode().toLong()

    fun addAllAvatar(userData: ChannelUserData, callee: List<MemberRes>) {
        // Nothing is added unless both lists have the same length. Each channel user is then
        // matched to members with the same leiaID; a user matching several members is added once
        // and then updated by each later match, so the last match wins.
        if (userData.channelUserArrayList.size == callee.size) {
            userData.channelUserArrayList.forEach { user ->
                callee.forEach {
                    if (user.userID == it.leiaID) {
                        addAvatar(user, it)
                    }
                }
            }
        }

    }

    fun addAvatar(userStateInfo: ChannelUserStateInfo, caller: MemberRes) {
        // Through this method, a repeated userID becomes an update, so the list holds at most one
        // row per user.
        val flag = mVideoUserList.firstOrNull { it.userID == userStateInfo.userID }
        if (flag == null) {
            XLog.i(TAG, "addVideoAvatar: " + userStateInfo.userName)
            mVideoUserList.add(userStateInfo)
            mVideoPSList.add(caller)
            notifyItemInserted(mVideoUserList.size - 1)
        } else {
            updateAvatar(userStateInfo, caller)
        }
    }


    /**
     * Only triggers a rebind of the matching row. The avatar is read again from
     * MiriRenPS.conferenceConfig during the bind, so that list must already hold the new entry.
     */
    fun updateAvatar(avatarEntity: AvatarEntity) {
        val index = mVideoUserList.indexOfFirst { it.userID == avatarEntity.leiaID }

        if (index != -1) {
            notifyItemChanged(index)
        }

    }

    fun updateAvatar(userStateInfo: ChannelUserStateInfo, caller: MemberRes) {
        val index = mVideoUserList.indexOfFirst { it.userID == userStateInfo.userID }

        if (index != -1) {
            XLog.i(TAG, "updateVideoAvatar: " + userStateInfo.userName)
            // Both lists are replaced at the same index to keep their pairing.
            mVideoUserList.set(index, userStateInfo)
            mVideoPSList.set(index, caller)
            notifyItemChanged(index)
        }

    }

    fun removeAvatar(userStateInfo: ChannelUserStateInfo) {
        val flag = mVideoUserList.indexOfFirst { it.userID == userStateInfo.userID }
        if (flag != -1) {
            XLog.i(TAG, "removeVideoAvatar: " + userStateInfo.userName)
            // Removing from both lists at one index keeps the later entries aligned, and
            // notifyItemRemoved reports the shift.
            mVideoUserList.removeAt(flag)
            mVideoPSList.removeAt(flag)
            notifyItemRemoved(flag)
        }
    }

    fun removeAllAvatar() {
        XLog.i(TAG, "removeAll: ")
        mVideoUserList.clear()
        mVideoPSList.clear()
        notifyDataSetChanged()
    }


}
