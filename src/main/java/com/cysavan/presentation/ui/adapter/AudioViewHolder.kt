/*
 * Renders one participant tile: the media icon, the device badge, the display name and the avatar.
 * bindView does the full bind, while updateView is the light path for volume payloads that swaps
 * the media drawable and sets its level. The avatar falls through three choices: a URL avatar is
 * loaded with Glide; otherwise a text avatar is seeded from the avatar string or the name, tinted
 * with bgColor when that parses.
 */
package com.cysavan.presentation.ui.adapter

import android.graphics.Color
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ChannelUserStateInfo
import com.cysavan.miriren.R
import com.cysavan.hileiaps.net.model.AvatarEntity
import com.cysavan.hileiaps.net.model.MemberRes
import com.cysavan.hileiaps.utils.ExtUtils
import com.cysavan.publiclib.utils.StringUtils
import com.cysavan.presentation.utils.ColorUtils
import com.cysavan.publiclib.glidemodule.GlideUtil
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.widget.NiceImageView

class AudioViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindView(channelUserStateInfo: ChannelUserStateInfo, caller: MemberRes, avatarEntity: AvatarEntity?) {
        setMediaImage(channelUserStateInfo)

        // The display name is caller.name unless ExtUtils treats it as a null string, in which
        // case memberName is used.
        val name = if (ExtUtils.isNullString(caller.name)) caller.memberName else caller.name
        // The self row shows the localized user_name_me text, but the text avatar below is still
        // seeded with name.
        setName(if (channelUserStateInfo.isSelf) LeiaBoxUtils.getContext().getString(R.string.user_name_me) else name)

        // Order of precedence: URL avatar, then avatar text with a color, then avatar text alone,
        // then name with a color, then name alone.
        if (avatarEntity != null && !ExtUtils.isNullString(avatarEntity.avatar)) {
            if (StringUtils.isUrl(avatarEntity.avatar)) {
                GlideUtil.loadAvatar(
                    HiGlideApp.with(itemView),
                    itemView.findViewById<NiceImageView>(R.id.img_avatar), avatarEntity.avatar, R.drawable.default_portrait
                )
            } else if(!ExtUtils.isNullString(avatarEntity.bgColor)) {
                // Color.parseColor throws on a string it cannot parse, and runCatching turns that
                // into the uncolored text avatar.
                runCatching {
                    itemView.findViewById<NiceImageView>(R.id.img_avatar).setTextSeed(avatarEntity.avatar
                        , Color.parseColor(ColorUtils.getARGBColor(avatarEntity.bgColor)))
                }.onFailure {
                    itemView.findViewById<NiceImageView>(R.id.img_avatar).setTextSeed(avatarEntity.avatar)
                }
            } else {
                itemView.findViewById<NiceImageView>(R.id.img_avatar).setTextSeed(avatarEntity.avatar)
            }
        } else if (avatarEntity != null && !ExtUtils.isNullString(avatarEntity.bgColor)) {
            runCatching {
                itemView.findViewById<NiceImageView>(R.id.img_avatar).setTextSeed(name
                    , Color.parseColor(ColorUtils.getARGBColor(avatarEntity.bgColor)))
            }.onFailure {
                itemView.findViewById<NiceImageView>(R.id.img_avatar).setTextSeed(name)
            }
        } else {
            itemView.findViewById<NiceImageView>(R.id.img_avatar).setTextSeed(name)
        }
    }

    /**
     * Called only from the Bundle payload path. Video takes precedence over mic, and when neither
     * is open the icon is left unchanged.
     */
    fun updateView(channelUserStateInfo: ChannelUserStateInfo, volumeCount: Int) {
        if (channelUserStateInfo.isVideoOpen) {
            itemView.findViewById<ImageView>(R.id.img_media).setImageDrawable(
                ContextCompat.getDrawable(LeiaBoxUtils.getContext(), R.drawable.icon_video)
            )
        } else if (channelUserStateInfo.isMicOpen) {
            // The voice icon is cast to LayerDrawable, and the level set on it below controls how
            // much of the volume indicator shows.
            val mediaDrawableLevel =
                ContextCompat.getDrawable(LeiaBoxUtils.getContext(), R.drawable.icon_voice) as LayerDrawable
            itemView.findViewById<ImageView>(R.id.img_media).setImageDrawable(mediaDrawableLevel)
            // Android drawable levels run from 0 to 10000, so the volume is scaled by 100 and
            // capped at the top. For example, 37 gives 3700 and 150 gives 10000. Only the upper
            // bound is capped.
            itemView.findViewById<ImageView>(R.id.img_media).drawable.level =
                if (volumeCount * 100 > 10000) 10000 else volumeCount * 100
        }
    }

    private fun setMediaImage(channelUserStateInfo: ChannelUserStateInfo) {
        // Uses the same video-over-mic order as updateView. When neither is open, the media image
        // is not set here.
        if (channelUserStateInfo.isVideoOpen) {
            itemView.findViewById<ImageView>(R.id.img_media).setImageResource(R.drawable.icon_video)
        } else if (channelUserStateInfo.isMicOpen) {
            itemView.findViewById<ImageView>(R.id.img_media).setImageResource(R.drawable.icon_voice)
        }

        // Only device types 2 and 9 show the device badge
        if (channelUserStateInfo.deviceType == 2
            || channelUserStateInfo.deviceType == 9
        ){
            itemView.findViewById<ImageView>(R.id.img_device).visibility = View.VISIBLE
        } else {
            itemView.findViewById<ImageView>(R.id.img_device).visibility = View.GONE
        }
    }

    private fun setName(name: String){
        itemView.findViewById<TextView>(R.id.txt_name).text = name
    }
}
