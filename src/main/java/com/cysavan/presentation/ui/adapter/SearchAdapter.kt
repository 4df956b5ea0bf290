/*
 * Binds contact search results into item_search rows through BaseQuickAdapter, which calls convert
 * once per ContactResponse. A URL avatar is loaded with Glide. Any other non-empty avatar string
 * becomes a text seed, tinted by bgColor when it parses. An empty avatar is replaced by a seed
 * built from the contact name. The name and the comment are then written into the row's text
 * views.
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

class SearchAdapter  : BaseQuickAdapter<ContactResponse, BaseViewHolder>(R.layout.item_search){

    companion object {
        private const val TAG = "SearchAdapter"
    }
    init {
        // This class does not override getItemId, so the stable ids come from BaseQuickAdapter.
        setHasStableIds(true)
    }
    override fun convert(holder: BaseViewHolder, contact: ContactResponse) {
        if (!ExtUtils.isNullString(contact.avatar)) {
            // StringUtils.isUrl decides between loading an image over the network and drawing the
            // avatar string itself as text.
            if (StringUtils.isUrl(contact.avatar)) {


                GlideUtil.loadAvatar(
                    HiGlideApp.with(holder.itemView),
                    holder.itemView.findViewById(R.id.img_avatar),
                    contact.avatar,
                    R.drawable.default_portrait
                )
            } else {


                if (!ExtUtils.isNullString(contact.bgColor)) {


                    // Color.parseColor throws on a value it cannot read; runCatching then falls
                    // back to an uncoloured seed with the same text.
                    kotlin.runCatching {
                        holder.itemView.findViewById<NiceImageView>(R.id.img_avatar)
                            .setTextSeed(
                                contact.avatar,
                                Color.parseColor(
                                    ColorUtils.getARGBColor(contact.bgColor!!)
                                )
                            )
                    }.onFailure {
                        holder.itemView.findViewById<NiceImageView>(R.id.img_avatar)
                            .setTextSeed(contact.avatar)
                    }


                } else {
                    holder.itemView.findViewById<NiceImageView>(R.id.img_avatar)
                        .setTextSeed(contact.avatar)
                }
            }
        } else {


            // The avatar is empty, so the contact name becomes the seed text, tinted when bgColor
            // parses.
            if (!ExtUtils.isNullString(contact.bgColor)) {
                kotlin.runCatching {
                    holder.itemView.findViewById<NiceImageView>(R.id.img_avatar)
                        .setTextSeed(
                            contact.name,
                            Color.parseColor(
                                ColorUtils.getARGBColor(contact.bgColor!!)
                            )
                        )
                }.onFailure {
                    holder.itemView.findViewById<NiceImageView>(R.id.img_avatar)
                        .setTextSeed(contact.name)
                }


            } else {


                holder.itemView.findViewById<NiceImageView>(R.id.img_avatar).setTextSeed(contact.name)
            }


        }

        // The name is set on every bind regardless of which avatar branch ran, so recycled rows
        // never keep a stale name.
        holder.itemView.findViewById<MediumBoldTextView>(R.id.txt_contact_name).text = contact.name
        // The comment field, not an id, is what fills the view named txt_contact_id.
        holder.itemView.findViewById<TextView>(R.id.txt_contact_id).text = contact.comment


    }

}
