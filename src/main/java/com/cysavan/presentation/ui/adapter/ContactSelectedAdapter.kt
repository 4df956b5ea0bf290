/*
 * Renders each selected ContactResponse as a row whose avatar view is the only view convert sets.
 * An avatar that is a URL is loaded as an image, with default_portrait as the placeholder
 * resource. Any other avatar text, or the name when avatar is empty, becomes a text seed, tinted
 * by bgColor when that field is present and parses. The adapter keeps no selection or disabled
 * state and only renders the list it is given.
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

class ContactSelectedAdapter : BaseQuickAdapter<ContactResponse, BaseViewHolder>(R.layout.item_selected_contact_invite) {

    init {
        // With stable ids, RecyclerView matches rows across data changes by getItemId instead of
        // by position alone.
        setHasStableIds(true)
    }

    override fun convert(holder: BaseViewHolder, item: ContactResponse) {
        // A null item leaves the row untouched, so a recycled view keeps its previous avatar.
        item?.let { contact ->
            // 设置头像
            if (!ExtUtils.isNullString(contact.avatar)) {
                // A non-empty avatar that fails the URL test is not treated as an address; it is
                // passed as seed text instead.
                if (StringUtils.isUrl(contact.avatar)) {
                    GlideUtil.loadAvatar(
                        HiGlideApp.with(holder.itemView),
                        holder.itemView.findViewById<NiceImageView>(R.id.selected_contact_img_avatar),
                        contact.avatar,
                        R.drawable.default_portrait
                    )
                } else {
                    if (!ExtUtils.isNullString(contact.bgColor)) {
                        // A bgColor that ColorUtils or parseColor rejects throws, and the catch
                        // sets the seed without a colour so the bind still completes.
                        try {
                            holder.itemView.findViewById<NiceImageView>(R.id.selected_contact_img_avatar).setTextSeed(contact.avatar, Color.parseColor(ColorUtils.getARGBColor(contact.bgColor)))
                        } catch (e: Throwable) {
                            holder.itemView.findViewById<NiceImageView>(R.id.selected_contact_img_avatar).setTextSeed(contact.avatar)
                        }
                    } else {
                        // With no bgColor, the seed gets no explicit colour, leaving the tint to
                        // NiceImageView.
                        holder.itemView.findViewById<NiceImageView>(R.id.selected_contact_img_avatar).setTextSeed(contact.avatar)
                    }
                }
            } else {
                // When avatar is empty, name becomes the seed, with the same bgColor parsing and
                // fallback as the avatar branch.
                if (!ExtUtils.isNullString(contact.bgColor)) {
                    try {
                        holder.itemView.findViewById<NiceImageView>(R.id.selected_contact_img_avatar).setTextSeed(contact.name, Color.parseColor(ColorUtils.getARGBColor(contact.bgColor)))
                    } catch (e: Throwable) {
                        holder.itemView.findViewById<NiceImageView>(R.id.selected_contact_img_avatar).setTextSeed(contact.name)
                    }
                } else {
                    holder.itemView.findViewById<NiceImageView>(R.id.selected_contact_img_avatar).setTextSeed(contact.name)
                }
            }
        }
    }
}
