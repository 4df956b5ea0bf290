/*
 * Binds a list of contacts to selectable rows, each showing a name, a comment, an avatar and a
 * checkbox. Two public lists that the caller fills drive selection and disabling: selectedContact
 * decides which boxes start checked, and disableContact holds contact numbers whose rows are
 * disabled. Tapping an enabled row flips its checkbox and reports the new state to the registered
 * OnItemCheckedChangeListener. The adapter never adds to or removes from selectedContact itself,
 * so the listener side must keep that list current before rows are bound again. isCheckedAll reads
 * both lists to tell whether every row is already selected or disabled.
 */
package com.cysavan.presentation.ui.adapter

import android.graphics.Color
import android.widget.CheckBox
import android.widget.CompoundButton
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

class ContactSelectAdapter : BaseQuickAdapter<ContactResponse, BaseViewHolder>(R.layout.item_select_contact) {
    // 记录所有选中的联系
    var selectedContact = ArrayList<ContactResponse>()

    /**
     * Holds contact no values, not contact objects; a row whose no appears here gets a disabled
     * checkbox, and taps on it do nothing.
     */
    var disableContact = ArrayList<String>()

    companion object {
        private const val TAG = "ContactSelectAdapter"
    }

    init {
        setHasStableIds(true)
    }

    private var onItemCheckChangeListener: OnItemCheckedChangeListener? = null

    override fun convert(holder: BaseViewHolder, contact: ContactResponse) {
        if (contact != null) {
            holder.itemView.findViewById<MediumBoldTextView>(R.id.tv_select_contact_name).text = contact.name
            holder.itemView.findViewById<TextView>(R.id.txt_comment).text = contact.comment
            // 设置头像
            if (!ExtUtils.isNullString(contact.avatar)) {
                // A URL avatar is loaded as an image with default_portrait as the fallback; any
                // other non-empty avatar string is drawn as text through setTextSeed.
                if (StringUtils.isUrl(contact.avatar)) {
                    GlideUtil.loadAvatar(
                        HiGlideApp.with(holder.itemView),
                        holder.itemView.findViewById<NiceImageView>(R.id.select_contact_img_avatar),
                        contact.avatar,
                        R.drawable.default_portrait
                    )
                } else {
                    if (!ExtUtils.isNullString(contact.bgColor)) {
                        try {
                            // bgColor is turned into an ARGB string and then parsed; if either
                            // step throws, the same seed is drawn with the default colour instead.
                            holder.itemView.findViewById<NiceImageView>(R.id.select_contact_img_avatar).setTextSeed(contact.avatar, Color.parseColor(ColorUtils.getARGBColor(contact.bgColor)))
                        } catch (e: Throwable) {
                            holder.itemView.findViewById<NiceImageView>(R.id.select_contact_img_avatar).setTextSeed(contact.avatar)
                        }
                    } else {
                        holder.itemView.findViewById<NiceImageView>(R.id.select_contact_img_avatar).setTextSeed(contact.avatar)
                    }
                }
            } else {
                // With no avatar, the contact's name becomes the text seed, under the same colour
                // and fallback rules as above.
                if (!ExtUtils.isNullString(contact.bgColor)) {
                    try {
                        holder.itemView.findViewById<NiceImageView>(R.id.select_contact_img_avatar).setTextSeed(contact.name, Color.parseColor(ColorUtils.getARGBColor(contact.bgColor)))
                    } catch (e: Throwable) {
                        holder.itemView.findViewById<NiceImageView>(R.id.select_contact_img_avatar).setTextSeed(contact.name)
                    }
                } else {
                    holder.itemView.findViewById<NiceImageView>(R.id.select_contact_img_avatar).setTextSeed(contact.name)
                }
            }
            // Both states are read once per bind, so later changes to the two lists only appear
            // after the row is bound again.
            val contactEnable = isEnable(contact)
            val contactChecked = isChecked(contact)
            holder.itemView.findViewById<CheckBox>(R.id.select_contact_cb).isEnabled = contactEnable
            holder.itemView.findViewById<CheckBox>(R.id.select_contact_cb).isChecked = contactChecked
            // contactEnable is the value captured at this bind; the listener receives the
            // checkbox, the contact and the checkbox state after the flip.
            holder.itemView.setOnClickListener {
                if (contactEnable) {
                    holder.itemView.findViewById<CheckBox>(R.id.select_contact_cb).isChecked =
                        !holder.itemView.findViewById<CheckBox>(R.id.select_contact_cb).isChecked
                    onItemCheckChangeListener?.onCheckedChanged(holder.itemView.findViewById<CheckBox>(R.id.select_contact_cb), contact, holder.itemView.findViewById<CheckBox>(R.id.select_contact_cb).isChecked)
                }
            }
        }
    }

    /**
     * Scans disableContact by no. For example, with disableContact = ["7"], a contact whose no is
     * "7" returns false, and any other contact returns true.
     */
    private fun isEnable(contact: ContactResponse?): Boolean {
        if (contact != null) {
            for (item in disableContact) {
                if (item == contact.no) {
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * A contact counts as checked when any entry in selectedContact has the same no, even if that
     * entry is a different object.
     */
    private fun isChecked(contact: ContactResponse?): Boolean {
        if (contact != null) {
            for (select in selectedContact) {
                if (select.no == contact.no) {
                    return true
                }
            }
        }
        return false
    }

    fun setOnItemCheckedChangeListener(onItemCheckedChangeListener: OnItemCheckedChangeListener) {
        this.onItemCheckChangeListener = onItemCheckedChangeListener
    }

    interface OnItemCheckedChangeListener {
        fun onCheckedChanged(checkBox: CompoundButton?, contact: ContactResponse, isChecked: Boolean)
    }

    // True when every item is either selected or disabled
    fun isCheckedAll():Boolean{
        // An empty list returns false, so "all checked" is never reported when there are no rows;
        // the first row found in neither list ends the loop with false.
        if(data.isNotEmpty()){
            for(contact in data){
                val position = selectedContact.indexOfFirst {
                    it==contact
                }
                val dPosition = disableContact.indexOfFirst {
                    it == contact.no
                }
                if(position == -1 && dPosition == -1){
                    return false
                }
            }
            return true
        }
        return false
    }
}
