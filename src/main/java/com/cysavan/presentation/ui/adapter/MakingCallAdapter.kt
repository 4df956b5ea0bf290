/*
 * Binds contacts to avatar tiles with the contact's name underneath. An avatar that is a URL is
 * loaded through Glide, with the default portrait as the fallback image. Any other avatar text, or
 * the name when there is no avatar, is passed to `setTextSeed`. A non-empty `bgColor` is converted
 * to ARGB and parsed for that call, and any failure there falls back to the seed without a colour.
 */
package com.cysavan.presentation.ui.adapter

import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cysavan.miriren.R
import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.hileiaps.utils.ExtUtils
import com.cysavan.publiclib.utils.StringUtils
import com.cysavan.presentation.utils.ColorUtils
import com.cysavan.publiclib.glidemodule.GlideUtil
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.widget.NiceImageView

class MakingCallAdapter : BaseQuickAdapter<ContactResponse,
    BaseViewHolder>(R.layout.item_grid_avatar) {
    init {
        setHasStableIds(true)
    }

    /**
     * The `avatar` branches and the `name` branches use the same colour fallback; they differ only
     * in which string seeds the tile.
     */
    override fun convert(holder: BaseViewHolder, contact: ContactResponse) {
        if (!ExtUtils.isNullString(contact.avatar)) {
            if (StringUtils.isUrl(contact.avatar)) {
                GlideUtil.loadAvatar(HiGlideApp.with(holder.itemView),
                    holder.itemView.findViewById<NiceImageView>(R.id.img_avatar),
                    contact.avatar, R.drawable.default_portrait)
            } else {
                if (!ExtUtils.isNullString(contact.bgColor)) {
                    // `Color.parseColor` throws on a format it does not recognise. Catching
                    // `Throwable` also covers a failure inside `getARGBColor`, and either way the
                    // seed is drawn without a colour.
                    try {
                        holder.itemView.findViewById<NiceImageView>(R.id.img_avatar)
                            .setTextSeed(contact.avatar,
                                Color.parseColor(ColorUtils.getARGBColor(contact.bgColor!!)))
                    } catch (e: Throwable) {
                        holder.itemView.findViewById<NiceImageView>(R.id.img_avatar)
                            .setTextSeed(contact.avatar)
                    }
                } else {
                    holder.itemView.findViewById<NiceImageView>(R.id.img_avatar).setTextSeed(contact.avatar)
                }
            }
        } else {
            // With no avatar, the contact's name is the text seed, coloured by `bgColor` when that
            // parses.
            if (!ExtUtils.isNullString(contact.bgColor)) {
                try {
                    holder.itemView.findViewById<NiceImageView>(R.id.img_avatar).setTextSeed(contact.name,
                        Color.parseColor(ColorUtils.getARGBColor(contact.bgColor!!)))
                } catch (e: Throwable) {
                    holder.itemView.findViewById<NiceImageView>(R.id.img_avatar).setTextSeed(contact.name)
                }
            } else {
                holder.itemView.findViewById<NiceImageView>(R.id.img_avatar).setTextSeed(contact.name)
            }
        }
        // The name label is set on every bind, whichever avatar branch ran.
        holder.setText(R.id.txt_contact_name, contact.name)
    }
}
