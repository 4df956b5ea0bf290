/*
 * Shows call participants who have no video as avatar tiles in a RecyclerView. Each tile has a
 * name, an image or text-seed avatar, and a status mask chosen from the participant's session
 * state. Row state lives in two parallel CopyOnWriteArrayLists: the channel user state and the
 * member record. addAvatar, updateAvatar and removeAvatar keep these lists index-aligned and then
 * send the matching notify call. onBindViewHolder reads both lists at the same position, finds the
 * avatar in MiriRenPS.conferenceConfig.mTotalAvatarList by userID, and passes everything to
 * updateUserInfo, which fills the holder through setName and setMask. Any direct write to the
 * public lists must keep them the same length and order, or binding reads a mismatched or missing
 * entry.
 */
package com.cysavan.presentation.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.miriren.common.entity.proto.EntityOuterClass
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
import com.cysavan.publiclib.widget.NiceImageView
import com.cysavan.publiclib.widget.loadingView.AVLoadingIndicatorView

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The context is only used to resolve the "me" label string for the local user.
 */
class NoVideoAudioUserAdapter(private val context: Context) : RecyclerView.Adapter<NoVideoAudioUserAdapter.ViewHolder>() {

    companion object {
        private const val TAG = "NoVideoAudioUserAdapter"
    }

    /**
     * Drives the adapter: its size is the item count, and its userID values give the stable ids
     * and the lookup key for add, update and remove.
     */
    val mNoVideoAudioUserList =
        CopyOnWriteArrayList<EntityOuterClass.Entity.ChannelUserStateInfo>()


    /**
     * Member records, index-aligned with mNoVideoAudioUserList; name and memberName from here
     * supply the tile label and the text-seed avatar.
     */
    val mNoVideoPSCallList = CopyOnWriteArrayList<MemberRes>()

    init {
        // Ids come from getItemId, a hash of userID, so RecyclerView can match rows across
        // changes; two users whose IDs hash equal would share an id.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_incall_avatar_inactive, parent, false)

        return ViewHolder(view)
    }

    /**
     * Payloads are ignored, so a partial notifyItemChanged still leads to a full rebind of the
     * row.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        onBindViewHolder(holder, position)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val user = mNoVideoAudioUserList[position]
        // Read at the same index as the user state; if this list were shorter, this line would
        // throw IndexOutOfBoundsException.
        val baoUser = mNoVideoPSCallList[position]

        // Null when no avatar entry has a matching leiaID; updateUserInfo then builds a text seed
        // from the member's name.
        val currentAvatar =
            MiriRenPS.conferenceConfig.mTotalAvatarList.find { it.leiaID == user.userID }



        updateUserInfo(holder, user, baoUser, currentAvatar)
    }

    private fun updateUserInfo(
        holder: ViewHolder,
        channelUserStateInfo: EntityOuterClass.Entity.ChannelUserStateInfo,

        caller: MemberRes, avatarEntity: AvatarEntity?
    ) {


        // The local user is always labelled with the "me" string; anyone else shows caller.name,
        // or memberName when ExtUtils.isNullString treats name as empty.
        holder.setName(if (channelUserStateInfo.isSelf) context.getString(R.string.user_name_me) else if (ExtUtils.isNullString(caller.name)) caller.memberName else caller.name)
        // A URL avatar is loaded by Glide with default_portrait as the placeholder; any other
        // non-empty avatar string is drawn as a text seed.
        if (avatarEntity != null && !ExtUtils.isNullString(avatarEntity.avatar)) {
            if (StringUtils.isUrl(avatarEntity.avatar)) {
                GlideUtil.loadAvatar(
                    HiGlideApp.with(holder.itemView),
                    holder.itemView.findViewById(R.id.img_avatar_inactive),
                    avatarEntity.avatar,
                    R.drawable.default_portrait
                )
            } else {


                if (!ExtUtils.isNullString(avatarEntity.bgColor)) {


                    // bgColor goes through ColorUtils.getARGBColor and then Color.parseColor,
                    // which throws for an unrecognised format; runCatching catches that and
                    // redraws the seed without a colour.
                    kotlin.runCatching {
                        holder.itemView.findViewById<NiceImageView>(R.id.img_avatar_inactive)
                            .setTextSeed(
                                avatarEntity.avatar,
                                Color.parseColor(
                                    ColorUtils.getARGBColor(avatarEntity.bgColor!!)
                                )
                            )
                    }.onFailure {
                        holder.itemView.findViewById<NiceImageView>(R.id.img_avatar_inactive)
                            .setTextSeed(avatarEntity.avatar)
                    }


                } else {
                    holder.itemView.findViewById<NiceImageView>(R.id.img_avatar_inactive)
                        .setTextSeed(avatarEntity.avatar)
                }
            }
        } else {


            // With no avatar entry or an empty avatar, the seed is the display name, coloured by
            // bgColor when present and parsable.
            if (avatarEntity != null && !ExtUtils.isNullString(avatarEntity.bgColor)) {
                kotlin.runCatching {
                    holder.itemView.findViewById<NiceImageView>(R.id.img_avatar_inactive)
                        .setTextSeed(
                            if (ExtUtils.isNullString(caller.name)) caller.memberName else caller.name,
                            Color.parseColor(
                                ColorUtils.getARGBColor(avatarEntity.bgColor!!)
                            )
                        )
                }.onFailure {
                    holder.itemView.findViewById<NiceImageView>(R.id.img_avatar_inactive)
                        .setTextSeed(if (ExtUtils.isNullString(caller.name)) caller.memberName else caller.name)
                }


            } else {


                holder.itemView.findViewById<NiceImageView>(R.id.img_avatar_inactive)
                    .setTextSeed(if (ExtUtils.isNullString(caller.name)) caller.memberName else caller.name)
            }


        }

        // The local user's tile is never masked. For others, sessionState picks the mask, and
        // state 1 is split further by stateReason. For example, sessionState 1 with stateReason 2
        // gives no spinner and the lost-connect label. A sessionState outside 0 to 4 matches no
        // branch, so a recycled view keeps its previous mask.
        if (!channelUserStateInfo.isSelf) {
            // 0: 呼叫中1：已接听;2:忙线中;3:应答中,4:已离开
            when (channelUserStateInfo.sessionState) {
                //0: 初始化,呼叫中
                0 -> {
                    // With true, setMask only shows the mask and spinner and hides the status
                    // label.
                    holder.setMask(true, R.string.voip_incall_waiting, R.drawable.common_avatar_mask)
                }
                //1 接听中
                1 -> {
                    //"状态原因 就是我退出的原因 0：初始化 1：正常退出 2 网络异常 3 用户忙线 4 连接成功 5: 操作错误 6 事务错误 7 拨号超时 8 用户不可达 9 呼叫被拒",
                    when (channelUserStateInfo.stateReason) {
                        //初始化
                        0 -> {
                            //等待
                            holder.setMask(
                                true,
                                R.string.voip_incall_waiting,
                                R.drawable.common_avatar_mask
                            )
                        }
                        //正常退出
                        1 -> {
                            //离开
                            holder.setMask(
                                false,
                                R.string.voip_incall_leave,
                                R.drawable.common_avatar_mask
                            )
                        }
                        //网络异常
                        2 -> {
                            //掉线
                            holder.setMask(
                                false,
                                R.string.voip_incall_lost_connect,
                                R.drawable.red_avatar_mask
                            )
                        }
                        //用户忙线
                        3 -> {
                            // stateReason 3 gives the busy label with no spinner; stateReason
                            // values not listed here fall to the waiting spinner.
                            holder.setMask(false, R.string.voip_incall_busy, R.drawable.red_avatar_mask)
                        }

                        //用户不可达 分为客户端和移动端两种
                        8 -> {
                            // deviceType 0 selects the offline label; any other device type shows
                            // the timeout label.
                            if (channelUserStateInfo.deviceType == 0) {
                                //客户端
                                holder.setMask(false, R.string.voip_incall_offline, R.drawable.common_avatar_mask)
                            } else {
                                //移动端
                                holder.setMask(false, R.string.voip_incall_timeout, R.drawable.common_avatar_mask)
                            }

                        }

                        else -> {
                            //等待
                            holder.setMask(
                                true,
                                R.string.voip_incall_waiting,
                                R.drawable.common_avatar_mask
                            )
                        }

                    }
                }
                //2：忙线中
                2 -> {
                    // sessionState 2 is busy: no spinner, and the busy label is shown.
                    holder.setMask(false, R.string.voip_incall_busy, R.drawable.common_avatar_mask)
                }
                //3:应答中
                3 -> {
                    //等待
                    holder.setMask(true, R.string.voip_incall_answering, R.drawable.common_avatar_mask)
                }
                //4:已离开
                4 -> {
                    //离开
                    holder.setMask(false, 0, R.drawable.common_avatar_mask)
                }

            }
        } else {
            //Not need to mask
            holder.setMask(false, 0, R.drawable.common_avatar_mask)
        }



    }

    override fun getItemCount(): Int {
        // Only the user-state list is counted, so the member list must hold at least as many
        // entries.
        return mNoVideoAudioUserList.size
    }

    override fun getItemId(position: Int): Long {
        // Derives the stable id from userID's hashCode widened to Long, matching the userID key
        // used by the mutators.
        return mNoVideoAudioUserList[position].userID.hashCode().toLong()
    }

    fun addAvatar(
        userStateInfo: EntityOuterClass.Entity.ChannelUserStateInfo,
        caller: MemberRes


    ) {
        // Rows are unique per userID; a repeat add replaces the existing row through updateAvatar
        // instead of adding a second tile.
        val flag = mNoVideoAudioUserList.find { it.userID == userStateInfo.userID }
        if (flag == null) {
            mNoVideoAudioUserList.add(userStateInfo)
            mNoVideoPSCallList.add(caller)
            // The new row is appended, so its position is the last index, size - 1.
            notifyItemInserted(mNoVideoAudioUserList.size - 1)
        } else {
            updateAvatar(userStateInfo, caller)
        }
    }

    // 刷新用户
    fun updateAvatar(avatarEntity: AvatarEntity) {


        // Only triggers a rebind; the avatar is looked up again at bind time from the global
        // avatar list. An unknown leiaID is ignored.
        val position = mNoVideoAudioUserList.indexOfFirst { it.userID == avatarEntity.leiaID }
        if (position != -1) {
            notifyItemChanged(position)
        }
    }


    fun updateAvatar(
        userStateInfo: EntityOuterClass.Entity.ChannelUserStateInfo,
        caller: MemberRes


    ) {
        val position = mNoVideoAudioUserList.indexOfFirst { it.userID == userStateInfo.userID }
        if (position != -1) {
            // Both lists are replaced at the same index to stay aligned; an unknown userID leaves
            // everything unchanged.
            mNoVideoAudioUserList[position] = userStateInfo
            mNoVideoPSCallList[position] = caller
            notifyItemChanged(position)
        }
    }

    fun removeAvatar(userStateInfo: EntityOuterClass.Entity.ChannelUserStateInfo) {
        val position =
            mNoVideoAudioUserList.indexOfFirst { it.userID == userStateInfo.userID }
        if (position != -1) {
            // Both lists drop the same index before notifying, so any rebind sees the shifted,
            // still-aligned lists.
            mNoVideoAudioUserList.removeAt(position)
            mNoVideoPSCallList.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun removeAllAvatar() {
        // Empties both lists together.
        mNoVideoAudioUserList.clear()
        mNoVideoPSCallList.clear()
        // A full data-set change is reported because every row is gone.
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setName(name: String) {
            // Logs through the outer companion's TAG, which the nested holder can reach.
            XLog.i(TAG, "setName %s", name)


            itemView.findViewById<TextView>(R.id.txt_name).text = name

        }

        /**
         * When visible is true, the mask and the loading indicator are shown and the status label
         * is hidden. When it is false, the mask is hidden and the indicator stopped, and the
         * status label is shown with msgId only when msgId is non-zero.
         */
        fun setMask(visible: Boolean, msgId: Int, styleId: Int) {
            if (visible) {
                itemView.findViewById<ConstraintLayout>(R.id.cl_status_bg).visibility = View.GONE
                itemView.findViewById<ConstraintLayout>(R.id.rl_mask).visibility = View.VISIBLE
                itemView.findViewById<AVLoadingIndicatorView>(R.id.indicator).show()
            } else {
                itemView.findViewById<ConstraintLayout>(R.id.rl_mask).visibility = View.GONE
                itemView.findViewById<AVLoadingIndicatorView>(R.id.indicator).hide()
                //Update if there is status text
                if (msgId == 0) {
                    itemView.findViewById<ConstraintLayout>(R.id.cl_status_bg).visibility = View.GONE
                } else {
                    itemView.findViewById<ConstraintLayout>(R.id.cl_status_bg).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.txt_status_label).setText(msgId)
                }
            }
        }
    }
}
