/*
 * Binds ContactResponse items into item_search rows through BaseQuickAdapter, which inflates the
 * layout and calls convert for each item. The avatar falls through the same choices as the call
 * tiles. A URL avatar goes to Glide; otherwise a text avatar is seeded from the avatar string or
 * the contact name, tinted with bgColor when it parses. The name and comment text are then set in
 * every case.
 */
package com.cysavan.presentation.ui.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cysavan.miriren.R
import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.hileiaps.utils.ExtUtils
import com.cysavan.publiclib.utils.StringUtils
import com.cysavan.presentation.utils.ColorUtils
import com.cysavan.publiclib.glidemodule.GlideUtil
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.widget.MediumBoldTextView
import com.cysavan.publiclib.widget.NiceImageView

class ContactAdapter : BaseQuickAdapter<ContactResponse, BaseViewHolder>(R.layout.item_search) {

    companion object{
        private const val TAG = "ContactAdapter"
    }

    init {
        setHasStableIds(true)
    }

    override fun convert(holder: BaseViewHolder, contact: ContactResponse) {
        // Order of precedence: URL avatar, then avatar text with a color, then avatar text alone,
        // then name with a color, then name alone.
        if (!ExtUtils.isNullString(contact.avatar)) {
            if (StringUtils.isUrl(contact.avatar)) {
                GlideUtil.loadAvatar(
                    HiGlideApp.with(holder.itemView),
                    holder.itemView.findViewById<NiceImageView>(R.id.img_avatar), contact.avatar, R.drawable.default_portrait
                )
            } else if(!ExtUtils.isNullString(contact.bgColor)) {
                // If ColorUtils output is rejected by Color.parseColor, the exception is caught
                // and the avatar text is seeded without a color.
                runCatching {
                    holder.itemView.findViewById<NiceImageView>(R.id.img_avatar).setTextSeed(contact.avatar
                        , Color.parseColor(ColorUtils.getARGBColor(contact.bgColor)))
                }.onFailure {
                    holder.itemView.findViewById<NiceImageView>(R.id.img_avatar).setTextSeed(contact.avatar)
                }
            } else {
                holder.itemView.findViewById<NiceImageView>(R.id.img_avatar).setTextSeed(contact.avatar)
            }
        } else if (!ExtUtils.isNullString(contact.bgColor)) {
            runCatching {
                holder.itemView.findViewById<NiceImageView>(R.id.img_avatar).setTextSeed(contact.name
                    , Color.parseColor(ColorUtils.getARGBColor(contact.bgColor)))
            }.onFailure {
                holder.itemView.findViewById<NiceImageView>(R.id.img_avatar).setTextSeed(contact.name)
            }
        } else {
            holder.itemView.findViewById<NiceImageView>(R.id.img_avatar).setTextSeed(contact.name)
        }


        // Both text views are filled after the avatar branch, whichever avatar path ran. The id
        // view receives contact.comment.
        holder.itemView.findViewById<MediumBoldTextView>(R.id.txt_contact_name).text = contact.name
        holder.itemView.findViewById<TextView>(R.id.txt_contact_id).text = contact.comment
    }
}
